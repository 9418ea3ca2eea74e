/*
 * Shows the current user's own leave applications as a pull-to-refresh, load-more list inside a
 * lazily loaded fragment driven by LeaveListPresenter. onViewCreated builds the list, its
 * header/footer wrapper and the refresh frame. It then subscribes to bus events that add, discard
 * or reload items without a full refresh. Presenter results come back through setData, which swaps
 * or appends items depending on whether a refresh or a load-more is in progress. The show methods
 * switch this fragment's own loading layout, and bus subscriptions are released in onDestroyView.
 */
package cn.com.obmenix.pm.leave.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.LazyLceFragment;
import cn.com.obmenix.pm.leave.LeaveManager;
import cn.com.obmenix.pm.leave.entity.LeaveDetail;
import cn.com.obmenix.pm.leave.entity.LeaveListEntity;
import cn.com.obmenix.pm.leave.entity.LeaveListType;
import cn.com.obmenix.pm.leave.entity.LeaveStatus;
import cn.com.obmenix.pm.leave.ui.adapter.LeaveListAdapter;
import cn.com.obmenix.pm.leave.ui.mvp.LeaveListPresenter;
import cn.com.obmenix.pm.leave.ui.mvp.LeaveListView;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;

import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.header.MaterialHeader;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class LeaveListApplyFragment extends LazyLceFragment<LeaveListEntity, LeaveListView, LeaveListPresenter> implements LeaveListView {

    /**
     * This fragment's own status layout for empty, error, loading and no-network states, separate
     * from the base class's loadingLayout.
     */
    @BindView(R.id.leave_home_loading_layout)
    public LoadingLayout leaveLoadingLayout;

    @BindView(R.id.ptr_frame)
    public PtrFrameLayout ptrFrameLayout;

    @BindView(R.id.view_leave_apply_recycler)
    public RecyclerView mRecyclerView;

    /**
     * Holds the leave rows; headerAdapter wraps it and is what the RecyclerView is given.
     */
    public LeaveListAdapter adapter;

    public LinearLayoutManager layoutManager;

    public RecyclerAdapterWithHF headerAdapter;

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // The base class's loadingLayout is forced to success so the list area stays visible;
        // state screens are handled by leaveLoadingLayout instead.
        loadingLayout.setStatus(LoadingLayout.Success);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        leaveLoadingLayout.setEmptyImage(R.drawable.pic_no_leave_record);

        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration();
        simpleItemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.primary_background));
        // Dividers are 0.2 dp thick with 15 dp vertical padding and are drawn for the header but
        // not the footer.
        simpleItemDecoration.setDivideMode(0);
        simpleItemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        simpleItemDecoration.showHeaderDecoration(true);
        simpleItemDecoration.showFooterDecoration(false);
        simpleItemDecoration.setDivideVerticalPadding(DimenUtils.dpToPx(15f));
        mRecyclerView.addItemDecoration(simpleItemDecoration);

        adapter = new LeaveListAdapter(getContext(), LeaveListType.APPLY, new ArrayList<LeaveListEntity.LeaveItem>());
        headerAdapter = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                // Reads the clicked row from the inner adapter and opens its detail screen by
                // leave id.
                LeaveListEntity.LeaveItem item = LeaveListApplyFragment.this.adapter.getItem(position);
                new ActivityBuilder(LeaveDetailActivity.class)
                        .set("extra_leave_id", item.getId())
                        .start();
            }
        };
        mRecyclerView.setAdapter(headerAdapter);
        final MaterialHeader header = new MaterialHeader(getActivity());
        header.setColorSchemeColors(new int[] {getResources().getColor(R.color.colorPrimary)});
        // Full width, own height.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, DimenUtils.dpToPx(15f), 0, DimenUtils.dpToPx(10f));
        header.setPtrFrameLayout(ptrFrameLayout);

        //add loadmore
        final PmLoadMoreViewFooter footerView = new PmLoadMoreViewFooter();
        ptrFrameLayout.setFooterView(footerView);
        // Keeps the refresh header up for at least 1000 ms and closes it over 200 ms; a new pull
        // is not enabled to start at once.
        ptrFrameLayout.setLoadingMinTime(1000);
        ptrFrameLayout.setDurationToCloseHeader(200);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.setEnabledNextPtrAtOnce(false);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Paging is reset first so the search starts over; setData then sees the frame
                // refreshing and swaps in the result.
                presenter.resetPaging();
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        //配置加载更多
        ptrFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more calls the same presenter search as the lazy first load, without
                // resetting paging.
                loadDataLazily();
            }
        });

        // Bus subscriptions run on the main thread and are bound to this fragment, so
        // onDestroyView can release them together.
        RxBusBuilder.create(LeaveDetail.class)
                .withBound(this)
                .withKey("tag_leave_undo")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<LeaveDetail>() {
                    @Override
                    public void accept(LeaveDetail leaveDetail) throws Exception {
                        // Undo events mark the matching row as discarded in place.
                        markLeaveDiscarded(leaveDetail);
                    }
                });

        RxBusBuilder.create(LeaveDetail.class)
                .withBound(this)
                .withKey("tag_create_leave")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<LeaveDetail>() {
                    @Override
                    public void accept(LeaveDetail leaveDetail) throws Exception {
                        // A newly created leave is inserted at the top without a server round
                        // trip.
                        addLeaveItem(leaveDetail);
                    }
                });

        RxBusBuilder.create(String.class)
                .withBound(this)
                .withKey("tag_leave_new_cancel")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // A cancel event triggers a fetch whose items go to the top of the list.
                        reloadList(s);
                    }
                });
    }

    /**
     * Fetches the apply list through LeaveManager outside the presenter's paging, ends with the
     * fragment's DESTROY event, and shows no error toast on failure. An empty result changes
     * nothing; otherwise the returned items are inserted at position 0 and the list scrolls to the
     * top.
     */
    public final void reloadList(String tips) {
        LeaveManager.getInstance().getLeaveListPaged(PmApp.currentUserId(), LeaveListType.APPLY, 1, 1)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<LeaveListEntity>() {
                    @Override
                    public void onNext(LeaveListEntity leaveListEntity) {
                        super.onNext(leaveListEntity);
                        if (CheckUtils.isEmpty(leaveListEntity.getItems())) {
                            return;
                        }
                        showContent();
                        adapter.addItemsNotify(leaveListEntity.getItems(), 0);
                        layoutManager.scrollToPosition(0);
                    }

                    @Override
                    public boolean toastError() {
                        return false;
                    }
                });
    }

    /**
     * Copies the detail's fields one by one into a list item, puts it first, scrolls to it, and
     * replaces any empty or error state with the content view.
     */
    public final void addLeaveItem(LeaveDetail detail) {
        LeaveListEntity.LeaveItem item = new LeaveListEntity.LeaveItem();
        item.setDay(detail.getDay());
        item.setEndDate(detail.getEndDate());
        item.setEndNoon(detail.getEndNoon());
        item.setStartDate(detail.getStartDate());
        item.setStartNoon(detail.getStartNoon());
        item.setId(detail.getId());
        item.setUserId(detail.getUserId());
        item.setUserName(detail.getUserName());
        item.setRemarks(detail.getRemarks());
        item.setState(detail.getState());
        item.setLeaveTypeCode(detail.getLeaveTypeCode());
        item.setLeaveTypeName(detail.getLeaveTypeName());
        item.setSubmitTime(detail.getSubmitTime());
        adapter.addItemNotify(item, 0);
        layoutManager.scrollToPosition(0);
        showContent();
    }

    /**
     * Searches the current rows for the detail's id and stops at the first match. If none matches,
     * nothing changes; otherwise the row's state becomes DISCARD and the adapter redraws it.
     */
    public final void markLeaveDiscarded(LeaveDetail detail) {
        LeaveListEntity.LeaveItem updated = null;
        for (LeaveListEntity.LeaveItem item : adapter.getItems()) {
            if (detail.getId() == item.getId()) {
                updated = item;
                break;
            }
        }
        if (updated != null) {
            updated.setState(LeaveStatus.DISCARD);
            adapter.updateItemNotify(updated);
        }
    }

    @Override
    public LeaveListPresenter createPresenter() {
        // The presenter is fixed to the apply list type, matching the adapter's type.
        return new LeaveListPresenter(LeaveListType.APPLY);
    }

    @Override
    public void loadDataLazily() {
        // Searches for the logged-in user's own applications.
        presenter.search(PmApp.currentUserId());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_leave_list_apply;
    }

    /**
     * During a refresh the frame is closed and the list replaced. During load-more the footer is
     * told whether more pages remain and the items are appended. Otherwise, as on the first lazy
     * load, the list is replaced. In every case load-more is then enabled only while
     * data.hasMore() is true.
     */
    @Override
    public void setData(LeaveListEntity data) {
        super.setData(data);
        if (ptrFrameLayout.isRefreshing()) {
            ptrFrameLayout.refreshComplete();
            adapter.swapItemsNotify(data.getItems());
        } else if (ptrFrameLayout.isLoadingMore()) {
            ptrFrameLayout.loadMoreComplete(data.hasMore());
            adapter.addItemsNotify(data.getItems());
        } else {
            adapter.swapItemsNotify(data.getItems());
        }
        ptrFrameLayout.setLoadMoreEnable(data.hasMore());
    }

    @Override
    public void showAllLoaded() {
        // Stops further load-more once the presenter reports the end of the list.
        ptrFrameLayout.setLoadMoreEnable(false);
    }

    @Override
    public void showError(String error) {
        // Once the list has data, errors keep the existing rows instead of replacing them with an
        // error screen; hasData comes from the base class.
        if (hasData) {
            return;
        }
        leaveLoadingLayout.setErrorText(error);
        leaveLoadingLayout.setStatus(LoadingLayout.Error);
    }

    @Override
    public void showError(@StringRes int stringId) {
        // Resolves the string resource and uses the text overload, so the same hasData rule
        // applies.
        showError(getString(stringId));
    }

    @Override
    public void showEmpty() {
        leaveLoadingLayout.setStatus(LoadingLayout.Empty);
    }

    @Override
    public void showNoNetWork() {
        // Same rule as showError: an existing list stays visible.
        if (hasData) {
            return;
        }
        leaveLoadingLayout.setStatus(LoadingLayout.No_Network);
    }

    @Override
    public void showContent() {
        leaveLoadingLayout.setStatus(LoadingLayout.Success);
    }

    @Override
    public void showLoading() {
        leaveLoadingLayout.setStatus(LoadingLayout.Loading);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every bus subscription bound to this fragment, so events after the view is gone do
        // not touch cleared views.
        RxDisposableManager.unsubscribe(this);
    }

    @OnClick(R.id.leave_home_btn_add_new)
    public void toApplyLeave() {
        // Opens the leave creation screen with no extras.
        new ActivityBuilder(LeaveCreateActivity.class)
                .start();
    }
}
