/*
 * Shows the detail screen of a group chat: it loads the group record, fills in the name,
 * announcement, description and a preview of up to five members, counts how many members are
 * online, and shows the do-not-disturb and file-badge state. onCreate wires the views, registers
 * for group manager callbacks and subscribes to two bus keys. loadData runs only once
 * onCreateOptionsMenu has built the refresh action view, because its subscriber shows and hides
 * that view. One shared click listener routes taps to navigation, the DND toggle, card-name
 * editing or a home-screen shortcut. Group sync callbacks reload the screen, and a list sync that
 * no longer contains this group leaves it.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.greendao.entity.GroupFileBadge;
import cn.com.obmenix.pm.greendao.entity.GroupMemberEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewGroupManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.refreshactionitem.ProgressIndicatorType;
import cn.com.obmenix.pm.refreshactionitem.RefreshActionItem;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.ShortCutUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;

public class ChatGroupDetailActivity extends ChatBaseDetailActivity implements NewGroupManager.NewGroupListener {
	/**
	 * Created in onCreate before initUi, because initUi and every later view lookup go through it.
	 */
	public AQuery query;

	/**
	 * Stays null until onCreateOptionsMenu runs. loadData's subscriber dereferences it in onStart,
	 * so loadData must not start before the menu exists.
	 */
	public RefreshActionItem refreshItem;
	/**
	 * Holds at most five preview entries after loadData. The list is replaced rather than mutated,
	 * and the adapter reads this field on every call.
	 */
	public List<GroupMemberEntity> members = new ArrayList<GroupMemberEntity>();
	public MembersReviewAdapter membersAdapter = new MembersReviewAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_detail);

		query = new AQuery(this);
		initUi();

		// Registration is paired with removeListener in onDestroy, so group callbacks stop when
		// the screen is destroyed.
		AppClient.getInstance().getNewGroupManager().addListener(this);

		// Badge events for any group arrive here and updateFileBadge filters them. withBound(this)
		// ties the subscription to this activity, and RxDisposableManager.unsubscribe(this)
		// releases it in onDestroy.
		RxBusBuilder.create(GroupFileBadge.class).withBound(this).withKey("tag_group_file_badge").withMode(RxBusMode.Main).subscribe(new Consumer<GroupFileBadge>() {
			@Override
			public void accept(GroupFileBadge badge) {
				updateFileBadge(badge);
			}
		});

		// The payload is ignored. Any DND change re-queries the state for this contact.
		RxBusBuilder.create(ArrayList.class).withBound(this).withKey("tag_dnd_change").withMode(RxBusMode.Main).subscribe(new Consumer<ArrayList>() {
			@Override
			public void accept(ArrayList arr) {
				refreshDndState();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.information, menu);

		MenuItem item = menu.findItem(R.id.information_refresh);
		refreshItem = (RefreshActionItem) MenuItemCompat.getActionView(item);
		refreshItem.setMenuItem(item);
		refreshItem.setProgressIndicatorType(ProgressIndicatorType.INDETERMINATE);

		// The first load starts here rather than in onCreate because its progress handling needs
		// refreshItem.
		loadData();

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AppClient.getInstance().getNewGroupManager().removeListener(this);
		RxDisposableManager.unsubscribe(this);
	}

	@Override
	public void onBackPressed() {
		// Back always finishes this activity directly instead of deferring to the superclass.
		finish();
	}

	@Override
	public void onCardNameSaveSuccess(String text) {
		query.find(R.id.tv_card_name).text(text);
	}

	@Override
	public void changeCardName(final String name) {
		// On success, onNext shows the requested name in the label. bindUntilEvent drops the
		// result if the activity is destroyed first.
		AppClient.getInstance().getNewGroupManager()
				.updateCardName(contact.id, name)
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new RxHttpSubscriber<NoBodyEntity>() {
					@Override
					public void onStart() {
						super.onStart();
						showWaitDialog(R.string.handling);
					}

					@Override
					public void onCompleted() {
						super.onCompleted();
						hideWaitDialog();
					}

					@Override
					public void onNext(NoBodyEntity baseResponse) {
						super.onNext(baseResponse);
						onCardNameSaveSuccess(name);
					}
				});
	}

	public void changeMsgNotificationMode() {
		// The switch state is read before it is flipped, and checked means DND is on. For example,
		// if checked is true, removeDnd runs, the switch becomes false and setDndState records
		// false.
		boolean checked = query.find(R.id.sb_dnd).isChecked();
		if(checked){
			dndManager.removeDnd(contact.id, contact.type.toStringForDnd());
		} else{
			dndManager.setDnd(contact.id, contact.type.toStringForDnd());
		}

		query.find(R.id.sb_dnd).checked(!checked);
		conversationManager.setDndState(contact, !checked);
	}

	public final void initUi() {
		setTitle(R.string.group_member_title);

		query.find(R.id.ib_history).clicked(clickListener);
		query.find(R.id.ib_annt).clicked(clickListener);
		query.find(R.id.ib_more).clicked(clickListener);
		query.find(R.id.rl_dnd).clicked(clickListener);
		query.find(R.id.ll_card_name).clicked(clickListener);
		query.find(R.id.ll_group_file).clicked(clickListener);
		query.find(R.id.iv_avatar).clicked(clickListener);

		refreshDndState();

		query.find(R.id.gv_members_review).getGridView().setAdapter(membersAdapter);

		// The checkbox itself is not clickable. Tapping cb_setting_text toggles it, and the new
		// checked value is then stored through conversationManager.
		query.find(R.id.cb_setting_open).checked(conversationManager.isSettingOpen(contact)).clickable(false);
		query.find(R.id.cb_setting_text).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 改变状态
				query.find(R.id.cb_setting_open).checked(!query.find(R.id.cb_setting_open).isChecked());
				conversationManager.setSettingOpen(contact, query.find(R.id.cb_setting_open).isChecked());
			}
		});

		// 配置位置获取
		if (!TextUtils.equals("1", PmApp.getInstance().getConfigValue("gps_location_enabled"))) {
			query.find(R.id.ll_gps).gone();
		} else {
			query.find(R.id.ll_gps).visible().clicked(clickListener);
		}

		// 文件红点提示
		refreshFileBadge();
	}

	public final void refreshFileBadge() {
		// The badge is queried inside the callable. A null badge, or one whose show flag is false,
		// hides the indicator.
		Observable.fromCallable(new Callable<GroupFileBadge>() {
			@Override
			public GroupFileBadge call() throws Exception {
				return AppClient.getInstance().getGroupFileManager().queryBadge(contact.id, contact.type.toString());
			}
		}).compose(bindUntilEvent(ActivityEvent.DESTROY)).compose(Transformers.<GroupFileBadge>switchSchedulers())
				.subscribe(new SimpleSubscriber<GroupFileBadge>() {
					@Override
					public void onNext(GroupFileBadge badge) {
						super.onNext(badge);
						query.find(R.id.iv_file_badge).visibility((badge!=null&&badge.getShow())?View.VISIBLE:View.GONE);
					}
				});
	}

	public final void showOnlineCount(final List<GroupMemberEntity> list) {
		// Counts the members the presence manager reports as online and emits {online, total}. A
		// null or empty list yields {0, 0}. For example, 8 members with 3 online display "3 / 8".
		Observable.fromCallable(new Callable<Integer[]>() {
			@Override
			public Integer[] call() throws Exception {
				int number = 0;
				if (!CheckUtils.isEmpty(list)) {
					for (GroupMemberEntity entity : list) {
						if (AppClient.getInstance().getPresenceManage().isUserOnline(entity.getUserId())) {
							number++;
						}
					}
					return new Integer[]{number, list.size()};
				}
				return new Integer[]{0, 0};
			}
		}).compose(bindUntilEvent(ActivityEvent.DESTROY)).compose(Transformers.<Integer[]>switchSchedulers())
				.subscribe(new SimpleSubscriber<Integer[]>() {
					@Override
					public void onNext(Integer[] integers) {
						super.onNext(integers);
						query.find(R.id.tv_online_count).text(String.format("%d / %d", integers[0], integers[1]));
					}
				});
	}

	public final void updateFileBadge(GroupFileBadge badge) {
		// The badge applies only when both its gid and its type match the current contact. Events
		// for other groups leave the indicator unchanged.
		if(TextUtils.equals(contact.id, badge.getGid()) && contact.type == Contact.Type.fromText(badge.getType())){
			query.find(R.id.iv_file_badge).visibility(badge.getShow()?View.VISIBLE:View.GONE);
		}
	}

	public final void refreshDndState() {
		// Runs from initUi and again on every DND bus event, so the switch follows changes made
		// elsewhere.
		dndManager.isDndAsync(contact.id, contact.type).compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new SimpleSubscriber<Boolean>() {
					@Override
					public void onNext(Boolean dnd) {
						super.onNext(dnd);
						query.find(R.id.sb_dnd).checked(dnd);
					}
				});
	}

	public final void loadData() {
		// getMembers is touched inside the callable so that the member list is fetched there
		// rather than in onNext.
		Observable.fromCallable(new Callable<GroupEntity>() {
			@Override
			public GroupEntity call() throws Exception {
				GroupEntity entity = AppClient.getInstance().getNewGroupManager().getGroup(contact.id);
				if (entity != null) {
					entity.getMembers();
				}
				return entity;
			}
		}).compose(Transformers.<GroupEntity>switchSchedulers())
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new SimpleSubscriber<GroupEntity>() {
					@Override
					public void onStart() {
						super.onStart();
						// Progress is shown when the load starts and hidden in onCompleted, which
						// also runs when the group is null.
						refreshItem.setMenuItemVisible(true);
						refreshItem.showProgress(true);
					}


					@Override
					public void onCompleted() {
						super.onCompleted();
						refreshItem.setMenuItemVisible(false);
						refreshItem.setVisibility(View.GONE);
					}

					@Override
					public void onNext(GroupEntity entity) {
						super.onNext(entity);
						// With no group record, nothing on the screen is filled in or changed.
						if (entity == null) {
							return;
						}

						GlideUtil.loadGroupAvatar(contact.id, query.find(R.id.iv_logo).getImageView(), R.drawable.default_group_avatar);

						query.find(R.id.tv_card_name).text(ContactNameHelper.resolveDisplayName(pmApp.getLoginUserId(), contact.id, contact.type));
						query.find(R.id.tv_name).text(entity.getName());
						query.find(R.id.tv_annt).text(entity.getAnnt());
						if(TextUtils.isEmpty(entity.getDesc())){
							query.find(R.id.tv_about).gone();
						} else{
							query.find(R.id.tv_about).visible();
							query.find(R.id.tv_about).text(entity.getDesc());
						}
						// For a deleted group, the card-name, group-file and add entries are
						// hidden.
						if(entity.getIsDelete()){
							query.find(R.id.ll_card_name).gone();
							query.find(R.id.ll_group_file).gone();
							query.find(R.id.iv_add).gone();
						}

						List<GroupMemberEntity> tempList = entity.getMembers();
						// The preview is capped at five: 12 members give subList(0, 5), 3 members
						// give all three. The online count still uses the full list.
						members = tempList.size() < 5 ? tempList : tempList.subList(0, 5);
						membersAdapter.notifyDataSetChanged();
						showOnlineCount(tempList);
					}
				});
	}

	public void showMembers() {
		Intent intent = new Intent(this, GroupMembersActivity.class);
		// The group type is always passed as the group constant, not as contact.type.
		intent.putExtra("id", contact.id);
		intent.putExtra("type", Contact.Type.group.toString());
		startActivity(intent);
	}

	public void showAnnt() {
		// 群公示
		Intent intent = new Intent(this, GroupAnntActivity.class);
		intent.putExtra("id", contact.id);
		startActivity(intent);
	}

	/**
	 * Caches the three child views of a recycled row so that getView skips repeated lookups.
	 */
	public static class ViewHolder {
		public ImageView avatar;
		public TextView nickname;
		public ImageView indicator;
	}

	/**
	 * Reads the outer members field on every call, so reassigning members and calling
	 * notifyDataSetChanged is enough to refresh the grid.
	 */
	public class MembersReviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int i) {
			return members.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id, so ids change whenever the preview list changes.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is passed in, and its holder is stored
			// as the view tag.
			if (view == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.list_item_member_review, null);
				holder.avatar = (ImageView) view.findViewById(R.id.iv_member_avatar);
				holder.nickname = (TextView) view.findViewById(R.id.tv_nickname);
				holder.indicator = (ImageView) view.findViewById(R.id.iv_indicator);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			GroupMemberEntity entity = members.get(i);
			GlideUtil.loadUserAvatar(entity.getUserId(), holder.avatar);
			holder.nickname.setText(entity.nickName());
			// The indicator is always hidden in the preview.
			holder.indicator.setVisibility(View.GONE);

			return view;
		}
	}

	/**
	 * As an instance field, it is initialised during construction, so it is non-null when initUi
	 * runs from onCreate.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.ib_history:
					toChatHistory();
					break;
				case R.id.ib_annt:
					showAnnt();
					break;
				case R.id.ib_more:
					showMembers();
					break;
				case R.id.rl_dnd:
					changeMsgNotificationMode();
					break;
				case R.id.ll_card_name:
					// The dialog is pre-filled with the same resolved display name that loadData
					// puts in tv_card_name.
					showCardNameDialog(ContactNameHelper.resolveDisplayName(pmApp.getLoginUserId(), contact.id, contact.type));
					break;
				case R.id.ll_group_file:
					new ActivityBuilder(GroupFileListActivity.class).set("extra_id", contact.id).set("extra_type", contact.type.toString()).start();
					break;
				case R.id.iv_avatar:
					loadGroupAvatar();
					break;
			}
		}
	};

	// 加载群头像后创建桌面快捷方式，加载失败时使用默认头像
	public final void loadGroupAvatar() {
		// Loads the avatar as a bitmap. On failure, the default group drawable is converted and
		// used instead, so a shortcut is attempted either way.
		Glide.with(this).asBitmap().load(ApiUrlBuilder.buildApiUrl(33, contact.id)).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onLoadFailed(Drawable placeholder) {
				super.onLoadFailed(placeholder);
				createShortcut(BitmapUtils.drawableToBitmap(ResourcesUtil.getDrawable(R.drawable.default_group_avatar)));
			}

			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				createShortcut(resource);
			}
		});
	}

	public final void createShortcut(Bitmap bitmap) {
		// The shortcut launches PmSplashActivity with the id, the type and isShare=false as
		// extras. Existence is checked by title, and a toast replaces the add when a shortcut with
		// that title is already present.
		Bundle bundle = new Bundle();
		bundle.putString("id", contact.id);
		bundle.putString("type", contact.type.toString());
		bundle.putBoolean("isShare", false);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(getPackageName(), PmSplashActivity.class.getName()));
		intent.putExtras(bundle);
		String shortcutTitle = ContactNameHelper.getDisplayName(contact.id, contact.type);
		if (!ShortCutUtils.hasShortcut(this, shortcutTitle)) {
			ShortCutUtils.addShortcut(this, intent, shortcutTitle, false, bitmap);
		} else {
			Toast.makeText(this, R.string.add_shortcut_is_exist, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGroupSync(GroupEntity group) {
		// Only updates for this group reload the screen. loadData rebuilds everything, including
		// the member preview and the online count.
		if(TextUtils.equals(group.getGroupId(), contact.id)){
			loadData();
		}
	}

	@Override
	public void onGroupDelete(GroupEntity group) {
		// A deletion here only shows a toast and the screen stays open. Leaving it is left to
		// onGroupListSync.
		if(!TextUtils.equals(group.getGroupId(), contact.id)){
			return;
		}

		ToastUtil.showLong(ChatGroupDetailActivity.this, String.format(getString(R.string.has_delete_msg), ContactNameHelper.getPlaceholderName(Contact.Type.group), contact.name));
	}

	@Override
	public void onGroupListSync(List<GroupEntity> group) {
		// 当前群组已不存在时退出
		if(AppClient.getInstance().getNewGroupManager().getGroup(contact.id) == null){
			PmApp.openMainActivity();
			finish();
		}
	}
}
