/*
 * Shows one type of meetings in a lazily loaded list with pull-to-refresh, paging and long-press
 * sign-in actions. onViewCreated reads the type and search flag from the arguments, then builds
 * the RecyclerView, the header/footer adapter wrapper and the refresh layout, whose callbacks ask
 * the presenter for data. Results come back through setData, which uses the refresh layout's
 * current state to decide whether to replace or append rows. RxBus subscriptions keyed by tag
 * strings keep the rows in step with meetings created, deleted, cancelled, changed or signed
 * elsewhere. These subscriptions are bound to the fragment and released through
 * RxDisposableManager in onDestroyView and onDestroy.
 */
package cn.com.obmenix.pm.meeting.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.LazyLceFragment;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.meeting.MeetingManager;
import cn.com.obmenix.pm.meeting.entity.MeetingDetailEntity;
import cn.com.obmenix.pm.meeting.entity.MeetingListEntity;
import cn.com.obmenix.pm.meeting.ui.MeetingDetailActivity;
import cn.com.obmenix.pm.meeting.ui.mvpview.MeetingListView;
import cn.com.obmenix.pm.meeting.ui.presenter.MeetingListPresenter;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.util.TimeHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.header.MaterialHeader;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.DimenUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

import timber.log.Timber;

public class MeetingListFragment extends LazyLceFragment<MeetingListEntity, MeetingListView, MeetingListPresenter>
        implements MeetingListView {

    /**
     * The list category from the "extra_type" argument; it picks the presenter, the row layout and
     * the listeners. Type 1 shows only the user's own new meetings with the status layout, and
     * only type 3 reacts to sign changes.
     */
    public int meetingType;
    /**
     * When true, the new-meeting listener is skipped and the presenter is put in search mode.
     */
    public boolean fromSearch = false;

    /**
     * Leaves "extra_from_search" unset, so Bundle.getBoolean later reads false and the list runs
     * in normal mode.
     */
    public static MeetingListFragment newInstance(int type) {
        MeetingListFragment fragment = new MeetingListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MeetingListFragment newInstance(int type, boolean fromSearch) {
        MeetingListFragment fragment = new MeetingListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type);
        bundle.putBoolean("extra_from_search", fromSearch);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_meeting_list;
    }

    public PtrFrameLayout refreshLayout;
    public MeetingListAdapter adapter;

    @Override
    public void setData(MeetingListEntity entity) {
        // The branch depends on which gesture is still running. A pull-to-refresh replaces all
        // rows and resets load-more from hasMore. A load-more appends the page and passes hasMore
        // to loadMoreComplete. Any other load, such as the lazy first load, a reload or a keyword
        // change, replaces the rows.
        super.setData(entity);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
            adapter.swapItemsNotify(entity.getMeetings());
            refreshLayout.setLoadMoreEnable(entity.hasMore());
        } else if (refreshLayout.isLoadingMore()) {
            refreshLayout.loadMoreComplete(entity.hasMore());
            adapter.addItemsNotify(entity.getMeetings());
        } else {
            adapter.swapItemsNotify(entity.getMeetings());
            refreshLayout.setLoadMoreEnable(entity.hasMore());
        }
    }

    public void onKeywordChanged(String newQueryText) {
        // TextUtils.equals also treats two nulls as equal, so repeating the same keyword sends no
        // request.
        if (TextUtils.equals(presenter.getKeyword(), newQueryText)) {
            return;
        }
        presenter.setKeyword(newQueryText);
        // The loaded flag is cleared before the request goes out, which then uses the same true
        // argument as pull-to-refresh.
        presenter.setLoaded(false);
        presenter.loadMeetings(true);
    }

    @Override
    public void onDestroyView() {
        // Subscriptions made with withBound(this) are released here with the view. The call is
        // repeated in onDestroy after the base class has run.
        RxDisposableManager.unsubscribe(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // Without arguments the method returns before anything is set up, including the base
        // class's view setup.
        if (bundle == null) {
            return;
        }

        // createPresenter reads meetingType, so the type must be set from the arguments before the
        // presenter is created.
        meetingType = bundle.getInt("extra_type");
        fromSearch = bundle.getBoolean("extra_from_search");
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refresh_layout);

        // Passes the search flag to the presenter, so its requests follow the keyword set by
        // onKeywordChanged.
        presenter.setSearchMode(fromSearch);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Draws 0.8 dp dividers between rows but not around header or footer. The content_inset
        // padding is applied only on the left.
        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration();
        simpleItemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.colorDivide));
        simpleItemDecoration.setDivideMode(0);
        simpleItemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.8f));
        simpleItemDecoration.showHeaderDecoration(false);
        simpleItemDecoration.showFooterDecoration(false);
        simpleItemDecoration.setDivideVerticalPadding(ResourcesUtil.getDimensionPixelSize(R.dimen.content_inset));
        simpleItemDecoration.setVerticalPaddingOnlyLeft(true);
        recyclerView.addItemDecoration(simpleItemDecoration);

        adapter = new MeetingListAdapter(getContext(), new ArrayList<>());
        // Wraps the meeting adapter so the refresh layout can add its load-more footer. Clicks
        // arrive here with the position passed to adapter.getItem.
        RecyclerAdapterWithHF hf = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, final int position) {
                super.onItemClick(holder, position);
                final MeetingListEntity.MeetingsBean item = adapter.getItem(position);
                // Opens the detail screen with only the meeting id; the detail screen loads
                // everything else itself.
                new ActivityBuilder(MeetingDetailActivity.class)
                        .set("extra_meeting_id", item.getId())
                        .start();
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemLongClick(holder, position);

                // The dialog offers a single action based on the item's sign flag: cancel sign-in
                // when it is 1, sign in otherwise.
                final MeetingListEntity.MeetingsBean item = adapter.getItem(position);
                List<String> dialogString = new ArrayList<>();
                if (item.getSign() == 1) {
                    dialogString.add(getString(R.string.action_sign_cancel));
                } else {
                    dialogString.add(getString(R.string.meeting_sign));
                }
                new MaterialDialog.Builder(getContext())
                        .items(dialogString)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // The choice is made by comparing the chosen text with the same
                                // string resources used to build the list.
                                if (TextUtils.equals(text, getString(R.string.meeting_sign))) {
                                    // bindUntilEvent(DESTROY) drops the response once the fragment
                                    // is destroyed. On success the row object is updated in place
                                    // and broadcast, so any type 3 list, this one included, can
                                    // react.
                                    MeetingManager.getInstance().signMeeting2(item.getId(), 1)
                                            .compose(bindUntilEvent(FragmentEvent.DESTROY))
                                            .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                                                @Override
                                                public void onNext(NoBodyEntity entity) {
                                                    super.onNext(entity);
                                                    toastMessage(R.string.action_success);
                                                    item.setSign(1);
                                                    RxBus.get().withKey("tag_meeting_sign_change").send(item);
                                                }
                                            });
                                } else if (TextUtils.equals(text, getString(R.string.action_sign_cancel))) {
                                    // Cancelling sends 0. The item is sent to the same sign-change
                                    // channel, where a type 3 list holding it removes the row.
                                    MeetingManager.getInstance().signMeeting2(item.getId(), 0)
                                            .compose(bindUntilEvent(FragmentEvent.DESTROY))
                                            .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                                                @Override
                                                public void onNext(NoBodyEntity entity) {
                                                    super.onNext(entity);
                                                    toastMessage(R.string.action_success);
                                                    item.setSign(0);
                                                    RxBus.get().withKey("tag_meeting_sign_change").send(item);
                                                }
                                            });
                                } else {
                                    MeetingManager.getInstance().operateMeeting2(item.getId(), -1, null)
                                            .compose(bindUntilEvent(FragmentEvent.DESTROY))
                                            .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                                                @Override
                                                public void onNext(NoBodyEntity entity) {
                                                    super.onNext(entity);
                                                    toastMessage(R.string.action_success);
                                                    adapter.removeNotify(item);
                                                    RxBus.get().withKey("tag_meeting_delete").send(item.getId());
                                                }
                                            });
                                }
                            }
                        }).show();
            }
        };

        // loadingLayout comes from the base class and shows this text when a load returns no
        // meetings.
        loadingLayout.setEmptyText(getString(R.string.no_data));
        recyclerView.setAdapter(hf);

        // header
        final MaterialHeader header = new MaterialHeader(getContext());
        header.setColorSchemeColors(new int[]{getResources().getColor(R.color.colorPrimary)});
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, DimenUtils.dpToPx(15f), 0, DimenUtils.dpToPx(10f));
        header.setPtrFrameLayout(refreshLayout);
        // The header stays up at least 1000 ms per refresh and closes in 200 ms. Next-pull-at-once
        // is turned off.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setDurationToCloseHeader(200);
        refreshLayout.setHeaderView(header);
        refreshLayout.setEnabledNextPtrAtOnce(false);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                presenter.loadMeetings(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the list is scrolled to its top; otherwise the
                // drag scrolls the content.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        refreshLayout.setFooterView(new PmLoadMoreViewFooter());
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more passes false, so setData appends this page because the layout is still
                // in its loading-more state.
                presenter.loadMeetings(false);
            }
        });

        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // The error/empty view's retry runs the same request as pull-to-refresh.
                presenter.loadMeetings(true);
            }
        });

        // Search results are not given newly created meetings.
        if (!fromSearch) {
            RxBusBuilder.create(MeetingListEntity.class)
                    .withBound(this)
                    .withKey("tag_meeting_new")
                    .withMode(RxBusMode.Main)
                    .subscribe(new Consumer<MeetingListEntity>() {
                        @Override
                        public void accept(MeetingListEntity entity) {
                            // Only the first meeting's creator is checked. For type 1, a meeting
                            // created by another user is ignored; for every other type, all
                            // meetings in the event are inserted at the top.
                            if (meetingType == 1 && !TextUtils.equals(PmApp.currentUserId(),
                                    entity.getMeetings().get(0).getCreator())) {
                                // 类型1的列表只添加自己创建的会议
                            } else {
                                // Scrolling to position 0 makes the new row visible.
                                adapter.addItemsNotify(entity.getMeetings(), 0);
                                layoutManager.scrollToPosition(0);
                                // the list may have shown its empty state before this first meeting
                                showContent();
                            }
                        }
                    });
        }

        // 删除会议
        RxBusBuilder.create(Integer.class)
                .withBound(this)
                .withKey("tag_meeting_delete")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer meetingId) {
                        // The first row with a matching id is marked state 0 and then removed. If
                        // no row matches, nothing changes.
                        MeetingListEntity.MeetingsBean bean = null;
                        for (MeetingListEntity.MeetingsBean tmp : adapter.getItems()) {
                            if (tmp.getId() == meetingId) {
                                tmp.setState(0);
                                bean = tmp;
                                break;
                            }
                        }
                        if (bean != null) {
                            adapter.removeNotify(bean);
                        }
                    }
                });

        // 撤回会议
        RxBusBuilder.create(Integer.class)
                .withBound(this)
                .withKey("tag_meeting_cancel")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer meetingId) {
                        // A cancelled meeting stays in the list. Its state becomes 0, so
                        // onBindViewHolder shows the cancelled icon after the row refresh.
                        MeetingListEntity.MeetingsBean bean = null;
                        for (MeetingListEntity.MeetingsBean tmp : adapter.getItems()) {
                            if (tmp.getId() == meetingId) {
                                tmp.setState(0);
                                bean = tmp;
                                break;
                            }
                        }
                        if (bean != null) {
                            adapter.updateItemNotify(bean);
                        }
                    }
                });

        // 评论数变化
        RxBusBuilder.create(Integer[].class)
                .withBound(this)
                .withKey("tag_meeting_comment_change")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<Integer[]>() {
                    @Override
                    public void accept(Integer[] arg) {
                        // arg[0] is the meeting id and arg[1] the change in comments. For example,
                        // a count of 4 with {id, 1} becomes 5, and with {id, -1} becomes 3.
                        Timber.tag(MeetingListFragment.class.getSimpleName()).i("TAG_MEETING_COMMENT_CHANGE");
                        MeetingListEntity.MeetingsBean bean = null;
                        for (MeetingListEntity.MeetingsBean tmp : adapter.getItems()) {
                            if (tmp.getId() == arg[0]) {
                                tmp.setCommentNum(tmp.getCommentNum() + arg[1]);
                                bean = tmp;
                                break;
                            }
                        }
                        if (bean != null) {
                            adapter.updateItemNotify(bean);
                        }
                    }
                });

        // 会议修改
        RxBusBuilder.create(MeetingDetailEntity.class)
                .withBound(this)
                .withKey("tag_meeting_change")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<MeetingDetailEntity>() {
                    @Override
                    public void accept(MeetingDetailEntity entity) {
                        // Copies state, comment count and user state from the detail entity into
                        // the matching row and leaves its other fields unchanged.
                        MeetingListEntity.MeetingsBean bean = null;
                        for (MeetingListEntity.MeetingsBean tmp : adapter.getItems()) {
                            if (tmp.getId() == entity.getId()) {
                                tmp.setState(entity.getState());
                                tmp.setCommentNum(entity.getCommentNum());
                                tmp.setUserState(entity.getUserState());
                                bean = tmp;
                                break;
                            }
                        }
                        if (bean != null) {
                            adapter.updateItemNotify(bean);
                        }
                    }
                });

        // 签到变化
        if (meetingType == 3) {
            // Only type 3 listens for sign changes, because whether a meeting belongs in that list
            // depends on the user's sign-in.
            RxBusBuilder.create(MeetingListEntity.MeetingsBean.class)
                    .withBound(this)
                    .withKey("tag_meeting_sign_change")
                    .withMode(RxBusMode.Main)
                    .subscribe(new Consumer<MeetingListEntity.MeetingsBean>() {
                        @Override
                        public void accept(MeetingListEntity.MeetingsBean bean) {
                            // 列表中存在且已取消签到则删除，否则刷新
                            MeetingListEntity.MeetingsBean tmp = null;
                            for (MeetingListEntity.MeetingsBean item : adapter.getItems()) {
                                if (item.getId() == bean.getId()) {
                                    tmp = item;
                                    break;
                                }
                            }
                            // A listed meeting whose sign-in was cancelled is removed locally. A
                            // new sign-in, or any meeting not in the list, triggers a full reload
                            // so the row appears from the server.
                            if (tmp != null && bean.getSign() == 0) {
                                adapter.removeNotify(tmp);
                            } else {
                                presenter.loadMeetings(true);
                            }
                        }
                    });
        }
    }

    @Override
    public void loadDataLazily() {
        // First load when the fragment becomes visible. Because neither gesture is running,
        // setData replaces the rows.
        presenter.loadMeetings(false);
    }

    @Override
    public MeetingListPresenter createPresenter() {
        // Gives the presenter the type read from the arguments in onViewCreated.
        return new MeetingListPresenter(meetingType);
    }

    /**
     * Inner class, so it reads the fragment's meetingType to choose layouts and bind fields.
     */
    public class MeetingListAdapter extends BaseViewAdapter<MeetingListEntity.MeetingsBean> {

        public MeetingListAdapter(Context context, List<MeetingListEntity.MeetingsBean> items) {
            super(context, items);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 uses the status layout, which has no creator row; onBindViewHolder skips
            // those views for that type.
            return new CacheViewHolder(createView(parent, meetingType == 1 ?
                    R.layout.layout_meetig_list_item_status : R.layout.layout_meeting_list_item));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder viewHolder, int position) {

            final MeetingListEntity.MeetingsBean item = getItem(position);

            // State 0 always shows the cancelled icon. Otherwise start and end are compared with
            // TimeHelper's current time. For example, with a start of 10:00, an end of 11:00 and
            // now at 10:30, start is not later and end is not earlier, so the ongoing icon is
            // shown. An end exactly equal to now still counts as ongoing.
            final ImageView imageStatus = viewHolder.imageView(R.id.image_status);
            if (item.getState() == 0) {
                imageStatus.setImageResource(R.drawable.ic_meeting_status_cancelled);
            } else {
                if (item.getStartLongTime() > TimeHelper.getInstance().getCurrentTime()) {
                    imageStatus.setImageResource(R.drawable.ic_meeting_status_waiting);
                } else if (item.getEndLongTime() >= TimeHelper.getInstance().getCurrentTime()) {
                    imageStatus.setImageResource(R.drawable.ic_meeting_status_ongoing);
                } else if (item.getEndLongTime() < TimeHelper.getInstance().getCurrentTime()) {
                    imageStatus.setImageResource(R.drawable.ic_meeting_status_over);
                }
            }

            // The creator's name, avatar and creation time exist only in the non-status layout.
            if (meetingType != 1) {
                final TextView textTitle = viewHolder.textView(R.id.text_title);
                final ImageView imageAvatar = viewHolder.imageView(R.id.image_avatar);
                final TextView textCreateTime = viewHolder.textView(R.id.text_create_time);
                textTitle.setText(ContactNameHelper.getUserDisplayName(item.getCreator()));
                textCreateTime.setText(DateUtils.formatDate(item.getCreateTime(), "yyyy-MM-dd  HH:mm"));
                GlideUtil.loadAvatar(item.getCreator(), imageAvatar);
            }

            viewHolder.textView(R.id.text_theme).setText(item.getTheme());
            viewHolder.textView(R.id.text_content).setText(item.getContent());
            // The time field shows the meeting start, formatted like the creation time, with two
            // spaces before the hour.
            viewHolder.textView(R.id.text_time).setText(DateUtils.formatDate(item.getStartLongTime(), "yyyy-MM-dd  HH:mm"));
            viewHolder.textView(R.id.text_address).setText(item.getAddress());
            viewHolder.textView(R.id.text_comment_num).setText(String.valueOf(item.getCommentNum()));
        }
    }
}
