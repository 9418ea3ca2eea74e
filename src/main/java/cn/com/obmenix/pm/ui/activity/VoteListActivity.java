/*
 * Lists votes page by page in a pull-to-refresh RecyclerView; tapping a row opens
 * VoteDetailActivity with that vote's id. pageBean holds the paging state: null asks for the first
 * page (page -1), otherwise the next page after the last one received, and a pull refresh clears
 * it. In loadData's onNext, whether the refresh layout is refreshing or loading more decides
 * whether the items are replaced or appended, and hasMore turns loading more on or off. Bus events
 * edit the list in place: a new vote starts an automatic refresh, a cast marks the row and raises
 * its count, and a delete removes the row.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.VoteType;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.VoteListEntity;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.header.MaterialHeader;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.DimenUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * fileName: VoteListActivity
 * 投票列表
 */

public class VoteListActivity extends ToolbarActivity {

	/**
	 * False until the first successful reply. Before that, the full-page loading and error states
	 * are shown; after it, a failed request only ends the refresh or load-more animation.
	 */
	public boolean loaded;
	public PtrFrameLayout refreshLayout;
	public VoteListAdapter adapter;
	/**
	 * Page info from the last reply that held votes; null means the next request is for the first
	 * page.
	 */
	public VoteListEntity.PageBean pageBean;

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
		setContentView(R.layout.activity_vote_list);
		setTitle(R.string.vote);

		refreshLayout = (PtrFrameLayout) findViewById(R.id.vote_list_refreshLayout);
		RecyclerView listView = (RecyclerView) findViewById(R.id.vote_list_listView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listView.setLayoutManager(layoutManager);
		SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration();
		simpleItemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.list_divider_color));
		simpleItemDecoration.setDivideMode(0);
		simpleItemDecoration.setStrokeWidth(DimenUtils.dpToPx(7));
		simpleItemDecoration.showHeaderDecoration(false);
		simpleItemDecoration.showFooterDecoration(false);
		listView.addItemDecoration(simpleItemDecoration);

		adapter = new VoteListAdapter(this,new ArrayList<VoteListEntity.VotesBean>());
		RecyclerAdapterWithHF hfAdapter = new RecyclerAdapterWithHF(adapter) {
			@Override
			public void onItemClick (RecyclerView.ViewHolder vh,int position) {
				super.onItemClick(vh,position);
				// Opens the detail for the row at this position, taking the vote from the inner
				// adapter.
				VoteDetailActivity.startThs(adapter.getItem(position).getId());
			}
		};

		loadingLayout.setEmptyText(getString(R.string.no_vote));
		listView.setAdapter(hfAdapter);

		MaterialHeader header = new MaterialHeader(this);
		header.setColorSchemeColors(new int[] { getResources().getColor(R.color.theme_color) });
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
		header.setPadding(0,DimenUtils.dpToPx(15),0,DimenUtils.dpToPx(10));
		header.setPtrFrameLayout(refreshLayout);
		// Keeps the header's loading state visible for at least 1000 ms and closes it over 200 ms.
		refreshLayout.setLoadingMinTime(1000);
		refreshLayout.setDurationToCloseHeader(200);
		refreshLayout.setHeaderView(header);
		refreshLayout.setEnabledNextPtrAtOnce(false);
		refreshLayout.addPtrUIHandler(header);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin (PtrFrameLayout frame) {
				// Clearing pageBean makes loadData ask for page -1 and makes onNext replace the
				// items instead of appending them.
				pageBean = null;
				loadData();
			}

			@Override
			public boolean checkCanDoRefresh (PtrFrameLayout frame,View content,View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,content,header);
			}
		});
		refreshLayout.setFooterView(new PmLoadMoreViewFooter());
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore () {
				// Uses pageBean, e.g. after page 2 it asks for page 3. setLoadMoreEnable is only
				// called after pageBean has been set from a reply with votes.
				loadData();
			}
		});

		loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
			@Override
			public void onReload (View view) {
				loadData();
			}
		});
		loadData();

		// 新投票提示，开始刷新投票列表
		RxBusBuilder.create(String.class)
				.withBound(this)
				.withKey("tag_vote_new")
				.withMode(RxBusMode.Main)
				.subscribe(new Consumer<String>() {
					@Override
					public void accept (String s) {
						// Starts a refresh as if the user pulled down, which reloads from the
						// first page.
						refreshLayout.autoRefresh();
					}
				});

		// 投票成功，更新列表数据
		RxBusBuilder.create(Long.class)
				.withBound(this)
				.withKey("tag_vote_success")
				.withMode(RxBusMode.Main)
				.subscribe(new Consumer<Long>() {
					@Override
					public void accept (Long voteId) {
						// Finds the first row with this id, marks it cast and adds one to its
						// voter count, e.g. 4 becomes 5. Ids not among the loaded pages are
						// ignored.
						for (int i = 0; i < adapter.getItems().size(); i++) {
							VoteListEntity.VotesBean temp = adapter.getItems().get(i);
							if (temp.getId() == voteId) {
								temp.setCast(true);
								temp.setPersonNum(temp.getPersonNum() + 1);
								adapter.updateItemNotify(temp);
								break;
							}
						}
					}
				});

		// 删除投票，更新列表数据
		RxBusBuilder.create(Long.class)
				.withBound(this)
				.withKey("tag_vote_delete")
				.withMode(RxBusMode.Main)
				.subscribe(new Consumer<Long>() {
					@Override
					public void accept (Long voteId) {
						// The index stays -1 when the vote is not loaded, and then nothing is
						// removed.
						int index = -1;
						for (int i = 0; i < adapter.getItems().size(); i++) {
							VoteListEntity.VotesBean temp = adapter.getItems().get(i);
							if (temp.getId() == voteId) {
								index = i;
								break;
							}
						}
						if (index >= 0) {
							adapter.removeNotify(index);
							// The last vote gone shows the empty page, as an empty first page does.
							if (adapter.getItems().isEmpty()) {
								showEmpty();
							}
						}
					}
				});
	}

	/**
	 * 加载投票列表数据
	 */
	public final void loadData () {
		AppClient.getInstance().getVoteManager()
				.getVoteListPage(pageBean == null ? -1 : pageBean.getCurrentPage() + 1)
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new RxHttpSubscriber<VoteListEntity>() {
					@Override
					public void onStart () {
						super.onStart();
						if (!loaded) {
							showLoading();
						}
					}

					@Override
					public void onError (Throwable e) {
						super.onError(e);
						if (!loaded) {
							showError();
						}
						// Ends whichever animation started this request. Passing true to
						// loadMoreComplete leaves loading more possible, so the user can try the
						// page again.
						if (refreshLayout.isRefreshing()) {
							refreshLayout.refreshComplete();
						} else if (refreshLayout.isLoadingMore()) {
							refreshLayout.loadMoreComplete(true);
						}
					}

					@Override
					public void onNext (VoteListEntity voteListEntity) {
						super.onNext(voteListEntity);
						loaded = true;

						// An empty first page, whether from the initial load or a refresh, passes
						// -1 to markVoteRead and shows the empty state.
						if (pageBean == null && CheckUtils.isEmpty(voteListEntity.getVotes())) {
							if (refreshLayout.isRefreshing()) {
								refreshLayout.refreshComplete();
							}
							AppClient.getInstance().getVoteManager().markVoteRead(-1);
							showEmpty();
						} else {
							if (CheckUtils.isEmpty(voteListEntity.getVotes())) {
								// An empty later page stops loading more and leaves pageBean and
								// the items as they were.
								if (refreshLayout.isLoadingMore()) {
									refreshLayout.loadMoreComplete(false);
								}
							} else {
								if (pageBean == null) {
									// Only the first page marks a vote as read, using the id of
									// its first vote.
									AppClient.getInstance().getVoteManager()
											.markVoteRead(voteListEntity.getVotes().get(0).getId());
								}
								showContent();
								pageBean = voteListEntity.getPageBean();
								// A refresh replaces the items and a load-more appends them. A
								// plain load, either the first one or a reload from the error
								// page, also replaces them.
								if (refreshLayout.isRefreshing()) {
									refreshLayout.refreshComplete();
									adapter.swapItemsNotify(voteListEntity.getVotes());
								} else if (refreshLayout.isLoadingMore()) {
									refreshLayout.loadMoreComplete(voteListEntity.hasMore());
									adapter.addItemsNotify(voteListEntity.getVotes());
								} else {
									adapter.swapItemsNotify(voteListEntity.getVotes());
								}
								// Set after every page with votes, so the footer follows the
								// latest hasMore.
								refreshLayout.setLoadMoreEnable(voteListEntity.hasMore());
							}
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuItem item = menu.add(R.string.create_vote);
		item.setIcon(R.drawable.ic_add_white_24dp);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Every menu item opens the create screen with request code 1; create_vote is the only
		// item added.
		new ActivityBuilder(VoteCreateActivity.class)
				.startForResult(this,1);
		return true;
	}

	@Override
	public void onActivityResult (int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		if (resultCode != RESULT_OK) {
			return;
		} else {
			// Only a successful return from the create screen starts a refresh; any other result
			// code returns early.
			if (requestCode == 1) {
				refreshLayout.autoRefresh();
			}
		}
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		RxDisposableManager.unsubscribe(this);
	}

	/**
	 * 投票列表适配器
	 */
	public class VoteListAdapter extends BaseViewAdapter<VoteListEntity.VotesBean> {

		public VoteListAdapter (Context ctx,List<VoteListEntity.VotesBean> items) {
			super(ctx,items);
		}

		@Override
		public CacheViewHolder onCreateViewHolder (ViewGroup parent,int viewType) {
			return new CacheViewHolder(createView(parent,R.layout.item_vote_list));
		}

		@Override
		public void onBindViewHolder (CacheViewHolder holder,int position) {
			VoteListEntity.VotesBean item = getItem(position);
			TextView titleTv = holder.textView(R.id.vote_item_title);
			TextView typeTv = holder.textView(R.id.vote_item_type);
			TextView createTimeTv = holder.textView(R.id.vote_item_createTime);
			TextView contentTv = holder.textView(R.id.vote_item_content);
			TextView closeTimeTv = holder.textView(R.id.vote_item_close_time);
			TextView createNameTv = holder.textView(R.id.vote_item_createName);
			TextView joinCountTv = holder.textView(R.id.vote_item_join_count);
			ImageView avatarIv = (ImageView) holder.view(R.id.vote_item_avatar);
			ImageView stateIv = (ImageView) holder.view(R.id.vote_item_state);

			titleTv.setText(item.getVoteName());
			VoteType voteType = VoteType.fromString(item.getVoteType());
			createNameTv.setText(ContactNameHelper.getUserDisplayName(item.getCreator()));
			GlideUtil.loadAvatar(item.getCreator(),avatarIv);
			joinCountTv.setText(String.valueOf(item.getPersonNum()));
			if (voteType == VoteType.ALL) {
				typeTv.setText(R.string.vote_type_3);
				contentTv.setText("");
			} else if (voteType == VoteType.GROUP) {
				// Group and discussion names are looked up by getVoteGroup; a target not found
				// locally shows an empty name.
				GroupEntity _groupEntity = AppClient.getInstance().getNewGroupManager().getGroupById(item
						.getVoteGroup());
				typeTv.setText(R.string.vote_type_2);
				contentTv.setText(_groupEntity == null ? "" : _groupEntity.getName());
			} else if (voteType == VoteType.DISCUSS) {
				DiscussEntity _discussEntity = AppClient.getInstance().getNewDiscussManager()
						.getDiscussById(item.getVoteGroup());
				typeTv.setText(R.string.vote_type_1);
				contentTv.setText(_discussEntity == null ? "" : _discussEntity.getDiscussName());
			} else if (voteType == VoteType.USER) {
				typeTv.setText(R.string.vote_type_0);
				contentTv.setText("");
			}
			// The joined pattern is "yyyy-MM-dd HH:mm:ss", the same as the closing time uses.
			createTimeTv.setText(DateUtils.formatDate(item.getCreateTime(),"yyyy-MM-dd HH:mm" +
					":ss"));
			closeTimeTv.setText(DateUtils.formatDate(item.getClosingDateTime(),"yyyy-MM-dd HH:mm:ss"));

			// 状态：已过期 未参与 已参与
			if (System.currentTimeMillis() > item.getClosingDateTime()) {
				stateIv.setImageResource(R.drawable.ic_vote_closed);
			} else {
				if (item.isCast()) {
					stateIv.setImageResource(R.drawable.ic_vote_joined);
				} else {
					stateIv.setImageResource(R.drawable.ic_vote_voting);
				}
			}

		}
	}

}
