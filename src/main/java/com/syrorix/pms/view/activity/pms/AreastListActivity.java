/*
 * Shows a list of areas for the user to pick from. Tapping an item posts that AreaInfo on RxBus
 * and closes the screen. onCreate builds the presenter, initView wires the adapter over datas, and
 * initData shows the progress state and asks the presenter to load with userId and filter. The
 * presenter fills the list through the IProgressView callbacks clear, addItem and onCompleted, and
 * swipe refresh and load more forward to its onRefresh and onLoadMore.
 */
package com.syrorix.pms.view.activity.pms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.syrorix.base.activity.ProgressActivity;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.base.view.ProgressLayout;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.AreaInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.api.pms.IAreasPresenter;
import com.syrorix.pms.presenter.compl.pms.AreasCompl;
import com.syrorix.pms.view.api.pms.IProgressView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域列表界面
 */
public class AreastListActivity extends ProgressActivity implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener, IProgressView {
    private LoadMoreOrRefreshRecyclerView recyclerView;
    private CommonRVAdapter<AreaInfo> mAdapter = null;

    /**
     * Backing list of the adapter. It changes only through mAdapter.add and mAdapter.clear.
     */
    private List<AreaInfo> datas = new ArrayList<>();

    private String userId = "";
    /**
     * Passed to every presenter call and to PmsUtil.getCharSequenceStr for both text fields.
     * Nothing in this class changes it from empty.
     */
    private String filter = "";

    private IAreasPresenter loadDataPresenter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDataPresenter = new AreasCompl(this, this);
        setContentView(R.layout.pms_activity_base_load_more_list);
        setDisplayHomeAsUpEnabled(true);
        setSwipeBackEnable(true);
        setTitle(getString(R.string.pms_ares_list));
        // initView runs before initData, so the adapter exists before the first load results
        // arrive through addItem.
        initView();
        initData();
    }

    @Override
    public void initData() {
        userId = SharedPreferenceUtils.get(this, "user_id", "");
        showProgress();
        loadDataPresenter.loadData(userId, filter);
    }

    @Override
    public void initView() {
        recyclerView = (LoadMoreOrRefreshRecyclerView) findViewById(R.id.recyclerView);

        mAdapter = new CommonRVAdapter<AreaInfo>(this, datas, R.layout.pms_activity_project_list_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, AreaInfo areaInfo) {

                holder.setText(R.id.textView, PmsUtil.getCharSequenceStr(AreastListActivity.this, areaInfo.getName(), filter));
                holder.setText(R.id.textView1, PmsUtil.getCharSequenceStr(AreastListActivity.this, areaInfo.getRemark(), filter));

                holder.setOnClickListener(v -> {
                    if (DoubleClickUtils.isDoubleClick(500L)) {
                        return;
                    }
                    // The keyboard is closed before finish, so it does not stay up over the
                    // previous screen.
                    KeyBoardUtils.closeKeyboard(AreastListActivity.this, recyclerView);
                    // The selection goes back to whoever is subscribed for AreaInfo on RxBus, not
                    // through an activity result.
                    RxBus.get().post(areaInfo);
                    finish();
                });

            }

        };

        recyclerView.setAdapter(mAdapter);
        recyclerView.setLinearLayout();

        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(this).size(1).color(Color.parseColor("#FFDDDDDD")).build();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setOnLoadMoreOrRefreshListener(this);
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showError(String msg) {
        SnackBarUtils.errorShort(recyclerView, msg);
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void showProgressLayoutEmpty(String content, ProgressLayout.OnRetryListen onRetryListen) {
        super.showEmpty(content, onRetryListen);
    }

    @Override
    public void showProgressLayoutError(String content, ProgressLayout.OnRetryListen onRetryListen) {
        // Error text uses the same empty-state layout and retry listener as the empty case.
        super.showEmpty(content, onRetryListen);
    }

    @Override
    public void showProgressLayoutError(Throwable throwable, ProgressLayout.OnRetryListen onRetryListen) {
        showError(throwable, onRetryListen);
    }

    @Override
    public void addItem(Object o) {
        // The presenter must only pass AreaInfo objects here, or the cast throws.
        mAdapter.add((AreaInfo) o);
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @Override
    public void onCompleted() {
        // Tells the recycler view that the current refresh or load-more has ended.
        recyclerView.onCompleted();
    }

    @Override
    public void onLoadMore() {
        loadDataPresenter.onLoadMore(userId, filter);
    }

    @Override
    public void onRefresh() {
        loadDataPresenter.onRefresh(userId, filter);
    }
}
