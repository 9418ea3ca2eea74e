/*
 * Shows one vote, fetched by the id in the launching intent, and puts either a voting fragment or
 * a results fragment into the content area. loadData stores the reply in voteDetail, may set
 * deletable and rebuild the menu, then picks the fragment; the results path needs a second
 * request, showResult, for the voter list. Reload on the loading layout and the "tag_vote_success"
 * bus event both call loadData again. A "tag_vote_delete" event for the shown vote closes the
 * page, after a dialog, for anyone but the creator.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.VoteDetailEntity;
import cn.com.obmenix.pm.protocol.bean.VoteUser;
import cn.com.obmenix.pm.ui.fragment.VoteDetailProgressFragment;
import cn.com.obmenix.pm.ui.fragment.VoteDetailShowFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.weavey.loading.lib.LoadingLayout;

import io.reactivex.functions.Consumer;

import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

/**
 * fileName: VoteDetailActivity
 * 投票详情
 */

public class VoteDetailActivity extends ToolbarActivity {

	public long voteId; // 要查询的投票id
	public boolean deletable; // 是否显示删除菜单
	public MenuItem deleteMenuItem; // 删除菜单按钮
	public VoteDetailEntity voteDetail = null; // 投票详情实体

	/**
	 * Starts the page with the id under "extra_vote_id", the key onCreate reads back.
	 */
	public static void startThs (long voteId) {
		new ActivityBuilder(VoteDetailActivity.class)
				.set("extra_vote_id",voteId)
				.start();
	}

	@Override
	public boolean isCenterToolbar () {
		return true;
	}

	@Override
	public boolean isLce () {
		return true;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_detail);

		setTitle(R.string.vote_detail);

		// A missing extra gives id 0, which is still sent to the server as-is.
		voteId = getIntent().getLongExtra("extra_vote_id",0);

		loadData();

		loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
			@Override
			public void onReload (View view) {
				loadData();
			}
		});

		// 投票成功时，刷新页面
		RxBusBuilder.create(Long.class)
				.withBound(this)
				.withKey("tag_vote_success")
				.withMode(RxBusMode.Main)
				.subscribe(new Consumer<Long>() {
					@Override
					public void accept (Long aLong) {
						loadData();
					}
				});

		// 删除投票，返回上一页面
		RxBusBuilder.create(Long.class)
				.withBound(this)
				.withKey("tag_vote_delete")
				.withMode(RxBusMode.Main)
				.subscribe(new Consumer<Long>() {
					@Override
					public void accept (Long aLong) {
						// voteDetail stays null until the first load succeeds, so delete events
						// before that are ignored, as are events for other vote ids.
						if (voteDetail != null && aLong == voteDetail.getId()) {
							// The creator is skipped here because deleteVote closes the page
							// itself once its own delete succeeds. finish runs on dismiss, so any
							// way of closing the dialog leaves the page.
							if (!TextUtils.equals(voteDetail.getCreator(), PmApp.currentUserId())) {
								new MaterialDialog.Builder(VoteDetailActivity.this)
										.title(R.string.hint)
										.content(R.string.vote_deleted)
										.dismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss (DialogInterface dialog) {
												finish();
											}
										}).positiveText(R.string.ok).show();
							}
						}
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Item id 1 and id 2 are matched in onOptionsItemSelected. The delete item is added only
		// once loadData has set deletable, so the first menu built holds only this item.
		menu.add(Menu.NONE,1,Menu.NONE,"再次发布");

		// 投票删除菜单处理
		if (deletable) {
			deleteMenuItem = menu.add(Menu.NONE,2,Menu.NONE,"删除投票");
			deleteMenuItem.setIcon(R.drawable.ic_delete_white_24dp);
			deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public void onDestroy () {
		RxDisposableManager.unsubscribe(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		if (item.getItemId() == 1) {
			// Sends the current detail as "extra_vote_detail" to the create screen and closes this
			// page.
			new ActivityBuilder(VoteCreateActivity.class)
					.set("extra_vote_detail",voteDetail)
					.start();
			finish();
		} else if (item.getItemId() == 2) {
			new MaterialDialog.Builder(this)
					.title(R.string.hint)
					.content(R.string.vote_delete_hint)
					.negativeText(R.string.cancel)
					.positiveText(R.string.delete)
					.positiveColor(Color.RED)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick (MaterialDialog dialog, DialogAction which) {
							deleteVote();
						}
					})
					.show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 加载投票详情数据
	 */
	public final void loadData () {
		AppClient.getInstance().getVoteManager().getVoteDetail2(voteId)
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new RxHttpSubscriber<VoteDetailEntity>() {
					@Override
					public void onStart () {
						super.onStart();
						showLoading();
					}

					@Override
					public void onNext (VoteDetailEntity voteDetailEntity) {
						super.onNext(voteDetailEntity);
						voteDetail = voteDetailEntity;

						// 记录当前投票id
						AppClient.getInstance().getVoteManager().updateLastVoteId(voteId);

						// 是否是创建者，权限处理，显示删除按钮
						if (TextUtils.equals(voteDetail.getCreator(),PmApp
								.currentUserId()) && !deletable) {
							deletable = true;
							supportInvalidateOptionsMenu();
						}

						// 如果是投票人是创建者，且不参与投票，直接显示结果，否则再次判断是否已投票 或 是否已过截止时间
						if (TextUtils.equals(voteDetail.getCreator(),PmApp
								.currentUserId()) && voteDetail.getCreatorJoin() == 0) {
							showContent();
							showResult(voteDetailEntity);
						} else {
							// getClosingDateTime is compared with currentTimeMillis, so it must be
							// milliseconds since the epoch.
							if (voteDetail.isCast() || System.currentTimeMillis() > voteDetail
									.getClosingDateTime()) {
								showContent();
								showResult(voteDetailEntity);
							} else {
								showContent();
								getSupportFragmentManager()
										.beginTransaction()
										.replace(R.id.vote_detail_content_layout,VoteDetailProgressFragment
												.newInstance(voteDetail))
										.commit();
							}
						}
					}

					@Override
					public void onOtherError (Throwable e) {
						showError();
					}

					@Override
					public void onApiError (int code,String errMsg) {
						// 501007 错误码时显示空页面
						if (code == 501007) {
							loadingLayout.setEmptyText(getString(R.string.vote_deleted));
							showEmpty();
						} else {
							showError();
						}
					}
				});
	}

	/**
	 * 显示投票结果列表
	 *
	 * @param voteDetailEntity entity
	 */
	public final void showResult (final VoteDetailEntity voteDetailEntity) {
		// Makes a separate request for the voters and builds the results fragment from both the
		// detail passed in and that list, replacing whatever fragment is in the container.
		AppClient.getInstance().getVoteManager().getVoteUsers2(voteId)
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new RxHttpSubscriber<List<VoteUser>>() {
					@Override
					public void onNext (List<VoteUser> voteUsers) {
						super.onNext(voteUsers);
						showContent();
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.vote_detail_content_layout,VoteDetailShowFragment
										.newInstance(voteDetailEntity,voteUsers))
								.commit();
					}

					@Override
					public void onError (Throwable e) {
						super.onError(e);
					}
				});
	}

	/**
	 * 删除投票，只能投票创建者操作
	 */
	public final void deleteVote () {
		// A wait dialog shows from start until completion; on success a toast is shown and the
		// page closes.
		AppClient.getInstance().getVoteManager().deleteVote2(voteId)
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new RxHttpSubscriber<NoBodyEntity>() {
					@Override
					public void onStart () {
						super.onStart();
						showWaitDialog(getString(R.string.deleting));
					}

					@Override
					public void onCompleted () {
						super.onCompleted();
						hideWaitDialog();
					}

					@Override
					public void onNext (NoBodyEntity noBodyEntity) {
						super.onNext(noBodyEntity);
						toastMessage(R.string.deleted_success);
						finish();
					}

					@Override
					public void onError (Throwable e) {
						super.onError(e);
					}
				});
	}

}
