/*
 * Shows the current user's audited leave requests in a list with pull-to-refresh and paged
 * load-more. The presenter is created for the AUDITED type, and each request goes through
 * presenter.search with the current user id. Every result comes back through setData, which reads
 * the frame's refreshing or loading-more state to decide whether to replace or append rows. A pull
 * first calls presenter.resetPaging and then loadData, while the load-more footer calls
 * loadDataLazily. onViewCreated must run before any data arrives, because it creates the adapter
 * that setData fills.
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
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;

public class LeaveListAuditedFragment extends LazyLceFragment<LeaveListEntity, LeaveListView, LeaveListPresenter>
    implements LeaveListView {

  @BindView(R.id.ptr) public PtrFrameLayout ptrFrameLayout;
  @BindView(R.id.recyclerView) public RecyclerView mRecyclerView;

  public LeaveListAdapter leaveListAdapter;
  public RecyclerAdapterWithHF headerFooterAdapter;

  /**
   * Every page comes through here. When ptrFrameLayout.isRefreshing() holds, the items replace the list. When
   * isLoadingMore() holds, they are appended and hasMore is passed to loadMoreComplete(). In any other state they replace the
   * list.
   */
  @Override public void setData(LeaveListEntity data) {
    // The base LCE handling runs first, before the rows are updated here.
    super.setData(data);

    if (ptrFrameLayout.isRefreshing()) {
      ptrFrameLayout.refreshComplete();
      leaveListAdapter.swapItemsNotify(data.getItems());
    } else if (ptrFrameLayout.isLoadingMore()) {
      // hasMore goes to the footer as the load finishes, so the footer knows whether another page
      // may follow.
      ptrFrameLayout.loadMoreComplete(data.hasMore());
      leaveListAdapter.addItemsNotify(data.getItems());
    } else {
      leaveListAdapter.swapItemsNotify(data.getItems());
    }

    // After every page, load-more stays on only while the server reports more items, so an empty
    // or final page turns the footer off.
    ptrFrameLayout.setLoadMoreEnable(data.hasMore());
  }

  /**
   * Builds the list, its dividers, the click wrapper, the pull header and the load-more footer.
   * All of this must exist before setData runs.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
    ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(layoutManager);

    loadingLayout.setEmptyImage(R.drawable.icon_empty);

    SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
    itemDecoration.setColorDrawable(
        ResourcesUtil.getColor(R.color.clr_ec_e9));

    itemDecoration.setDivideMode(0);
    // The thin 0.2dp divider is converted to pixels for the current screen density.
    itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
    // Dividers are drawn only between data rows, not around the wrapper's header or footer views.
    itemDecoration.showHeaderDecoration(false);
    itemDecoration.showFooterDecoration(false);
    mRecyclerView.addItemDecoration(itemDecoration);

    leaveListAdapter = new LeaveListAdapter(getContext(), LeaveListType.AUDITED,
        new ArrayList<LeaveItem>());

    // The header/footer wrapper supplies item clicks, and the click position is used to look up
    // the row in leaveListAdapter.
    headerFooterAdapter = new RecyclerAdapterWithHF(leaveListAdapter) {
      @Override public void onItemClick(RecyclerView.ViewHolder viewHolder, int i) {
        super.onItemClick(viewHolder, i);
        LeaveItem item = leaveListAdapter.getItem(i);

        // The detail screen receives only the leave id, under the key "extra_leave_id".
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
    // The header spans the full width and is only as tall as its content.
    header.setLayoutParams(
        new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
    // The padding is 15dp above the spinner and 10dp below it.
    header.setPadding(0, DimenUtils.dpToPx(15.0f), 0, DimenUtils.dpToPx(10.0f));
    // The header needs the frame reference here, and it is registered as a UI handler further down
    // so that it receives pull progress.
    header.setPtrFrameLayout(ptrFrameLayout);

    /////////////////////////////////////// 布局参数///////////////////////////////////////

    final PmLoadMoreViewFooter footerView = new PmLoadMoreViewFooter();
    ptrFrameLayout.setFooterView(footerView);

    // The refresh indicator stays visible for at least 1000 ms and then takes 200 ms to close.
    ptrFrameLayout.setLoadingMinTime(1000);
    ptrFrameLayout.setDurationToCloseHeader(200);
    ptrFrameLayout.setHeaderView(header);
    // A new pull cannot start until the previous header has finished closing.
    ptrFrameLayout.setEnabledNextPtrAtOnce(false);
    ptrFrameLayout.addPtrUIHandler(header);

    ptrFrameLayout.setPtrHandler(new PtrHandler() {
      @Override public void onRefreshBegin(PtrFrameLayout frame) {
        // Paging is reset before loading, so the refreshed list starts again from its first page.
        // setData then sees isRefreshing() and replaces the rows.
        presenter.resetPaging();
        loadData();
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only when the list content is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
      }
    });

    ptrFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override public void loadMore() {
        // Load-more reuses the normal search. setData sees isLoadingMore() and appends the new
        // page.
        loadDataLazily();
      }
    });
  }

  @Override public void loadDataLazily() {
    presenter.search(PmApp.currentUserId());
  }

  @Override public LeaveListPresenter createPresenter() {
    return new LeaveListPresenter(LeaveListType.AUDITED);
  }

  @Override public void showAllLoaded() {
    // Called when the presenter reports that nothing more can be loaded, which turns off the
    // footer regardless of the last hasMore value.
    ptrFrameLayout.setLoadMoreEnable(false);
  }

  @Override public int getLayoutRes() {
    // This layout must contain R.id.ptr and R.id.recyclerView, which the view binding looks up.
    return R.layout.fragment_leave_list;
  }
}
