/*
 * Shows leave requests still awaiting approval, with the same pull-to-refresh and load-more paging
 * as the audited list, using the AUDITING type. It also listens on RxBus, which the audited list
 * does not. An approval event removes the matching row without reloading. A new-leave event resets
 * paging and reloads from the start. The subscriptions are made inside setData while hasData is
 * false, bound to this fragment and delivered on the main thread. onDestroy releases them under
 * the same hasData check.
 */
package cn.com.obmenix.pm.leave.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.LazyLceFragment;
import cn.com.obmenix.pm.base.NullObject;
import cn.com.obmenix.pm.leave.entity.LeaveDetail;
import cn.com.obmenix.pm.leave.entity.LeaveListEntity;
import cn.com.obmenix.pm.leave.entity.LeaveListEntity.LeaveItem;
import cn.com.obmenix.pm.leave.entity.LeaveListType;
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
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class LeaveListAuditingFragment extends LazyLceFragment<LeaveListEntity, LeaveListView, LeaveListPresenter>
    implements LeaveListView {

  @BindView(R.id.ptr) public PtrFrameLayout ptrFrameLayout;
  @BindView(R.id.recyclerView) public RecyclerView mRecyclerView;

  public LeaveListAdapter leaveListAdapter;
  public RecyclerAdapterWithHF headerFooterAdapter;

  /**
   * Scans the adapter's current rows for the first item whose id equals the approved leave's id,
   * and removes only that one with a change notification. If no row matches, the list is left as
   * it is.
   */
  public final void removeLeaveItem(final LeaveDetail approvedLeave) {
    LeaveItem leaveItem = null;
    List<LeaveItem> items = leaveListAdapter.getItems();

    for (LeaveItem item : items) {
      if (item.getId() == approvedLeave.getId()) {
        leaveItem = item;
        break;
      }
    }

    if (leaveItem != null) {
      leaveListAdapter.removeNotify(leaveItem);
    }
  }

  /**
   * The payload only signals that a leave was created. The whole list is fetched again from the
   * first page, and setData then replaces the rows.
   */
  public final void handleLeaveCreated(NullObject object) {
    presenter.resetPaging();
    loadData();
  }

  @Override public void setData(LeaveListEntity data) {
    // The subscriptions are made only while hasData is still false. This check runs before
    // super.setData, so pages that arrive once hasData is true do not subscribe a second time.
    if (!hasData) {
      RxBusBuilder<LeaveDetail> builder = RxBusBuilder.create(LeaveDetail.class);
      // Binding the subscription to this fragment lets RxDisposableManager.unsubscribe(this)
      // release it. Main mode delivers events on the UI thread, where the adapter may be changed.
      builder.withBound(this).withKey("tag_leave_approval")
          .withMode(RxBusMode.Main).subscribe(new Consumer<LeaveDetail>() {
        @Override public void accept(LeaveDetail approvedLeave) throws Exception {
          removeLeaveItem(approvedLeave);
        }
      });

      RxBusBuilder<NullObject> builder1 = RxBusBuilder.create(NullObject.class);
      // The "tag_leave_new" key carries a NullObject, so only the arrival of the event matters.
      builder1.withBound(this).withKey("tag_leave_new")
          .withMode(RxBusMode.Main).subscribe(new Consumer<NullObject>() {
        @Override public void accept(NullObject object) throws Exception {
          handleLeaveCreated(object);
        }
      });
    }
    super.setData(data);

    // The first branch replaces the list, the isLoadingMore() branch appends, and any other state replaces.
    if (ptrFrameLayout.isRefreshing()) {
      ptrFrameLayout.refreshComplete();
      leaveListAdapter.swapItemsNotify(data.getItems());
    } else if (ptrFrameLayout.isLoadingMore()) {
      // hasMore is passed as the load finishes, so the footer knows whether another page may
      // follow.
      ptrFrameLayout.loadMoreComplete(data.hasMore());
      leaveListAdapter.addItemsNotify(data.getItems());
    } else {
      leaveListAdapter.swapItemsNotify(data.getItems());
    }

    // After every page, load-more stays on only while more items remain, so a final or empty page
    // turns it off.
    ptrFrameLayout.setLoadMoreEnable(data.hasMore());
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Unsubscribes under the same hasData condition that guarded the subscribe step in setData.
    if (hasData) {
      RxDisposableManager.unsubscribe(this);
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
    ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(layoutManager);

    loadingLayout.setEmptyImage(R.drawable.icon_empty);

    SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
    itemDecoration.setColorDrawable(
        ResourcesUtil.getColor(R.color.clr_ec_e9));

    // Dividers are a 0.2dp line converted to pixels, and none are drawn around the wrapper's
    // header or footer.
    itemDecoration.setDivideMode(0);
    itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
    itemDecoration.showHeaderDecoration(false);
    itemDecoration.showFooterDecoration(false);
    mRecyclerView.addItemDecoration(itemDecoration);

    leaveListAdapter = new LeaveListAdapter(getContext(), LeaveListType.AUDITING,
        new ArrayList<LeaveItem>());

    // The click position is used to look up the row in leaveListAdapter, and only the leave id is
    // passed to the detail screen.
    headerFooterAdapter = new RecyclerAdapterWithHF(leaveListAdapter) {
      @Override public void onItemClick(RecyclerView.ViewHolder viewHolder, int i) {
        super.onItemClick(viewHolder, i);
        LeaveItem item = leaveListAdapter.getItem(i);

        new ActivityBuilder(LeaveDetailActivity.class)
            .set("extra_leave_id", item.getId())
            .start();
      }
    };

    mRecyclerView.setAdapter(headerFooterAdapter);

    ////////////////////////////////////////// materialHeader/////////////////////////////
    final MaterialHeader header = new MaterialHeader(getActivity());
    header.setColorSchemeColors(
        new int[] { getResources().getColor(R.color.app_color_theme_docou) });
    header.setLayoutParams(
        new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
    // The spinner has 15dp of padding above and 10dp below.
    header.setPadding(0, DimenUtils.dpToPx(15.0f), 0, DimenUtils.dpToPx(10.0f));
    header.setPtrFrameLayout(ptrFrameLayout);

    /////////////////////////////////////// 布局参数///////////////////////////////////////

    final PmLoadMoreViewFooter footerView = new PmLoadMoreViewFooter();
    ptrFrameLayout.setFooterView(footerView);

    // The refresh indicator stays at least 1000 ms and closes in 200 ms. A new pull waits until
    // the header has fully closed.
    ptrFrameLayout.setLoadingMinTime(1000);
    ptrFrameLayout.setDurationToCloseHeader(200);
    ptrFrameLayout.setHeaderView(header);
    ptrFrameLayout.setEnabledNextPtrAtOnce(false);
    ptrFrameLayout.addPtrUIHandler(header);

    ptrFrameLayout.setPtrHandler(new PtrHandler() {
      @Override public void onRefreshBegin(PtrFrameLayout frame) {
        // Resetting paging first makes a pull reload from the first page. setData then sees
        // isRefreshing() and replaces the rows.
        presenter.resetPaging();
        loadData();
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pulling is allowed only when the content is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
      }
    });

    ptrFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override public void loadMore() {
        // The next page comes through the normal search, and setData appends it because
        // isLoadingMore() holds.
        loadDataLazily();
      }
    });
  }

  @Override public void loadDataLazily() {
    presenter.search(PmApp.currentUserId());
  }

  @Override public LeaveListPresenter createPresenter() {
    return new LeaveListPresenter(LeaveListType.AUDITING);
  }

  @Override public void showAllLoaded() {
    // Turns the footer off when the presenter reports that everything is loaded, independently of
    // the last hasMore.
    ptrFrameLayout.setLoadMoreEnable(false);
  }

  @Override public int getLayoutRes() {
    return R.layout.fragment_leave_list;
  }
}
