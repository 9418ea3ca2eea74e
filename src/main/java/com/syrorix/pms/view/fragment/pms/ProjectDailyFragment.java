/*
 * Shows a project's daily work entries in a list that can refresh and load more. The entries are
 * grouped by day: the first entry of each day shows a date header, and a label above the list
 * follows the first visible entry's day. onCreate builds ProjectDailyPresenterCompl and reads the
 * project and the showAll flag, and onViewCreated calls initView before initData. The presenter
 * fills the list through clear and addItem. Refresh and load-more requests go back to it with the
 * same user filter as the first load, and onCompleted passes its finish on to the list view.
 */
package com.syrorix.pms.view.fragment.pms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.fragment.ProgressFragment;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.base.view.ProgressLayout;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.DailyInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.api.pms.IProjectDailyPresenter;
import com.syrorix.pms.presenter.compl.pms.ProjectDailyPresenterCompl;
import com.syrorix.pms.view.api.pms.IProgressView;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProjectDailyFragment extends ProgressFragment implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener, IProgressView {

    private LoadMoreOrRefreshRecyclerView recyclerView;
    private CommonRVAdapter<DailyInfo> mAdapter = null;
    /**
     * The adapter and the scroll listener both read this list; the grouping and the date label use
     * positions in it.
     */
    private List<DailyInfo> datas = new ArrayList<>();
    private ProjectInfo projectInfo = null;
    private IProjectDailyPresenter loadDataPresenter = null;
    private String userId;
    /**
     * When true, every load passes an empty user filter instead of userId.
     */
    private boolean showAll = false;
    private TextView textView;

    public static ProjectDailyFragment newInstance(ProjectInfo bi, boolean showAll) {
        Bundle args = new Bundle();
        args.putSerializable("data", bi);
        args.putBoolean("showAll", showAll);
        ProjectDailyFragment fragment = new ProjectDailyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResID() {
        return R.layout.pms_fragment_daily;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDataPresenter = new ProjectDailyPresenterCompl(this, getContext());
        Bundle bundle = getArguments();
        if (bundle != null)
            projectInfo = (ProjectInfo) bundle.getSerializable("data");
        if (bundle != null)
            showAll = bundle.getBoolean("showAll");
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        if (datas.size() > 0)
            return;
        initView();
        initData();
    }

    private void initData() {
        // The filter is the stored "user_id" when roles are null or lack "PM", and empty for a PM.
        // showAll then replaces it with empty at each call. For example, a non-PM with showAll
        // false loads only their own entries. projectInfo must not be null here.
        if (projectInfo.getRoles() == null || !projectInfo.getRoles().contains("PM"))
            userId = SharedPreferenceUtils.get(getContext(), "user_id", "");
        else
            userId = "";
        showProgress();
        loadDataPresenter.loadData(projectInfo.getId(), showAll ? "" : userId);
    }

    private void initView() {
        recyclerView = progressLayout.findViewById(R.id.recyclerView);
        recyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        textView = progressLayout.findViewById(R.id.textView);
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The last first-visible position, so the label is rebuilt only when that position
            // changes.
            private int pos = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The list's layout manager must be a LinearLayoutManager for this cast to work.
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstVisibleItemPosition == pos) return;
                pos = firstVisibleItemPosition;
                // 列表为空或位置不在数据范围内时不更新
                if (pos < 0 || pos >= datas.size()) return;
                // The label shows the day string of the first visible entry, made the same way as
                // the row headers.
                String curTimeStr = PmsUtil.getDailyTimeStr(getContext(), PmsUtil.getDailyDate(datas.get(pos).getWorkDay())).toString();
                textView.setText(curTimeStr);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        mAdapter = new CommonRVAdapter<DailyInfo>(getContext(), datas,
                R.layout.pms_fragment_daily_list_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, DailyInfo item) {
                // Cost is hidden when it is null or prints as an empty string. Otherwise it is
                // shown through the pms_hour_s format.
                if (item.getCost() == null || TextUtils.isEmpty(item.getCost().toString()))
                    holder.setVisibility(R.id.textView1, View.GONE);
                else {
                    holder.setVisibility(R.id.textView1, View.VISIBLE);
                    holder.setText(R.id.textView1, String.format(Locale.CHINA, getString(R.string.pms_hour_s), item.getCost().toString()));
                }

                if (!TextUtils.isEmpty(item.getModuleName())) {
                    holder.setVisibility(R.id.textView2, View.VISIBLE);
                    holder.setText(R.id.textView2, item.getModuleName());
                } else
                    holder.setVisibility(R.id.textView2, View.GONE);

                if (!TextUtils.isEmpty(item.getRemark())) {
                    holder.setVisibility(R.id.textView3, View.VISIBLE);
                    holder.setText(R.id.textView3, item.getRemark());
                } else
                    holder.setVisibility(R.id.textView3, View.GONE);

                if (!TextUtils.isEmpty(item.getCreateByName())) {
                    holder.setVisibility(R.id.textView4, View.VISIBLE);
                    holder.setText(R.id.textView4, item.getCreateByName());
                } else
                    holder.setVisibility(R.id.textView4, View.GONE);

                String curTimeStr = PmsUtil.getDailyTimeStr(getContext(), PmsUtil.getDailyDate(item.getWorkDay())).toString();
                // Position 0 has no previous entry, so preTimeStr stays empty and row 0 always
                // gets a header.
                String preTimeStr = position == 0 ? "" : PmsUtil.getDailyTimeStr(getContext(), PmsUtil.getDailyDate(datas.get(position - 1).getWorkDay())).toString();

                //比较上一条数据和这一条数据是否为同一天
                if (position != 0 && curTimeStr.equalsIgnoreCase(preTimeStr)) {
                    holder.setText(R.id.rating2, "");
                    holder.setVisibility(R.id.linTop, View.GONE);
                    holder.setVisibility(R.id.imageView, View.GONE);
                } else {
                    holder.setText(R.id.rating2, curTimeStr);
                    holder.setVisibility(R.id.linTop, View.VISIBLE);
                    holder.setVisibility(R.id.imageView, View.VISIBLE);
                }
            }
        };

        recyclerView.setAdapter(mAdapter);
        recyclerView.setLinearLayout();
        // Refresh and load-more gestures call onRefresh and onLoadMore on this fragment.
        recyclerView.setOnLoadMoreOrRefreshListener(this);
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showError(String msg) {
        // Errors are shown as a short snackbar on the list and leave the list in place.
        SnackBarUtils.errorShort(recyclerView, msg);
    }

    @Override
    public void showProgressLayoutError(Throwable e, ProgressLayout.OnRetryListen retryListen) {
        super.showError(e, retryListen);
    }

    @Override
    public void showProgressLayoutEmpty(String msg, ProgressLayout.OnRetryListen retryListen) {
        super.showEmpty(msg, retryListen);
    }

    @Override
    public void showProgressLayoutError(String msg, ProgressLayout.OnRetryListen retryListen) {
        super.showError(msg, retryListen);
    }

    @Override
    public void addItem(Object item) {
        // Presenter items must be DailyInfo, or the cast throws ClassCastException.
        mAdapter.add((DailyInfo) item);
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @Override
    public void onLoadMore() {
        // Uses the same project id and filter rule as initData, so later pages match the first
        // one.
        loadDataPresenter.onLoadMore(projectInfo.getId(), showAll ? "" : userId);
    }

    @Override
    public void onRefresh() {
        loadDataPresenter.onRefresh(projectInfo.getId(), showAll ? "" : userId);
    }

    @Override
    public void onCompleted() {
        // Passes the presenter's completion on to the list view.
        recyclerView.onCompleted();
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }
}
