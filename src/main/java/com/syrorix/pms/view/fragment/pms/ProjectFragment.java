/*
 * Shows the current user's projects in a refreshable, pageable list and opens a project's details
 * when a row is tapped. The user id from shared preferences and the current search filter go with
 * every first load, refresh and load-more request to the ProjectCompl presenter. That presenter is
 * built with this fragment as its IProgressView, and the fragment answers through clear, addItem,
 * onCompleted and the progress-layout states. A search menu action changes the filter and
 * refreshes, and an RxBus string equal to REFRESH_PROJECT_LIST, ignoring case, refreshes the list
 * from elsewhere.
 */
package com.syrorix.pms.view.fragment.pms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.fragment.ProgressFragment;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.base.view.ProgressLayout;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.api.pms.IProjectPresenter;
import com.syrorix.pms.presenter.compl.pms.ProjectCompl;
import com.syrorix.pms.view.activity.pms.ProjectInfoActivity;
import com.syrorix.pms.view.api.pms.IProgressView;
import com.syrorix.util.DensityUtils;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProjectFragment extends ProgressFragment implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener, IProgressView {

    /**
     * Other screens post this text on RxBus to make this list reload.
     */
    public static final String REFRESH_PROJECT_LIST="REFRESH_PROJECT_LIST";
    private CommonRVAdapter<ProjectInfo> mAdapter = null;
    /**
     * Backing list shared with the adapter; onViewCreated checks its size to tell whether the
     * first load has already filled it.
     */
    private List<ProjectInfo> datas = new ArrayList<>();
    private LoadMoreOrRefreshRecyclerView recyclerView;
    /**
     * Stays "" until initData reads it, so a refresh that arrives earlier sends an empty id.
     */
    private String userId = "";
    /**
     * Current search text, also used by the adapter to style matches in each row; empty means
     * unfiltered.
     */
    private String filter = "";
    /**
     * Created in onCreate, before initView, initData or any RxBus message can use it.
     */
    private IProjectPresenter loadDataPresenter = null;

    public static ProjectFragment newInstance() {
        Bundle args = new Bundle();
        ProjectFragment instance = new ProjectFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Shows the full-screen progress state before the request, and the presenter later replaces it
     * with content, empty or error; "user_id" falls back to "" when absent.
     */
    public void initData() {
        userId = SharedPreferenceUtils.get(getContext(), "user_id", "");

        //首次加载显示加载对话框
        showProgress();

        loadDataPresenter.loadData(userId, filter);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.pms_activity_base_load_more_list;
    }

    public void initView() {
        // The list is looked up inside the base class's progressLayout, so this must run after the
        // view exists.
        recyclerView = progressLayout.findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<ProjectInfo>(getContext(), datas, R.layout.pms_activity_project_list_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, ProjectInfo item) {
                // Name, code and project-manager name each go through PmsUtil with the filter, so
                // matching text can be marked.
                holder.setText(R.id.textView, PmsUtil.getCharSequenceStr(getActivity(),item.getName(),filter));
                holder.setText(R.id.textView1, PmsUtil.getCharSequenceStr(getActivity(),item.getCode(),filter));
                holder.setText(R.id.textView2, PmsUtil.getCharSequenceStr(getActivity(),item.getPmName(),filter));
                holder.setVisibility(R.id.textView3, View.VISIBLE);
                holder.setVisibility(R.id.textView4, View.VISIBLE);
                holder.setVisibility(R.id.progressBar, View.VISIBLE);
                // A fixed Chinese locale keeps the number format of the cost the same on every
                // device.
                holder.setText(R.id.textView4, String.format(Locale.CHINA, getString(R.string.pms_cost_f), item.getTotalCost().doubleValue()));
                ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progressBar);
                // The rate is truncated, not rounded: 37.8 shows "37 %" and sets the bar to 37; a
                // null, zero or negative rate shows "0 %".
                if (item.getRate() != null && item.getRate().doubleValue() > 0) {
                    holder.setText(R.id.textView3, item.getRate().intValue() + " %");
                    progressBar.setProgress(item.getRate().intValue());
                } else {
                    holder.setText(R.id.textView3, "0 %");
                    progressBar.setProgress(0);
                }
                // Each bind sets a new listener holding that row's item, so a recycled view opens
                // the project it shows now.
                holder.setOnClickListener(view -> {
                    // Taps that DoubleClickUtils reports as repeated, with the threshold 500, are
                    // dropped so details are not opened twice.
                    if (DoubleClickUtils.isDoubleClick(500))
                        return;
                    Intent intent = new Intent();
                    intent.setClass(ProjectFragment.this.getContext(), ProjectInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole ProjectInfo goes as a Serializable extra under "data".
                    bundle.putSerializable("data", item);
                    intent.putExtras(bundle);
                    startActivity(intent);
                });
            }
        };

        recyclerView.setAdapter(mAdapter);
        recyclerView.setLinearLayout();
        // Thin grey divider with an 8 dp side margin converted to pixels, drawn below the last row
        // too.
        HorizontalDividerItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .showLastDivider()
                .margin(DensityUtils.dp2px(getContext(), 8))
                .size(1)
                .color(Color.parseColor("#FFDDDDDD"))
                .build();
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Pull-to-refresh and reaching the end come back to onRefresh and onLoadMore.
        recyclerView.setOnLoadMoreOrRefreshListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDataPresenter = new ProjectCompl(this);
        //menu
        setHasOptionsMenu(true);

        // Listens for the fragment's lifetime and hands the Disposable to the base class; a
        // matching message refreshes with the current userId and filter.
        RxBus.get().toObservable(String.class).subscribe(new Observer<String>() {
            @Override
            public void onNext(String message) {
                //刷新项目列表
                if (REFRESH_PROJECT_LIST.equalsIgnoreCase(message)) {
                    loadDataPresenter.onRefresh(userId, filter);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                markDisposable(d);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pms_menu_cx, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //查询
        if (item.getItemId() == R.id.action_search) {
            // The SearchView is set up again each time the action is selected, replacing the
            // earlier query listener.
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setQueryHint(getString(R.string.pms_please_input));
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Submitting adds nothing, because each text change already refreshes.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (recyclerView == null) return true;

                    // Trace: typing "ab" sets filter to "ab" and refreshes. Clearing the box keeps
                    // "ab" here, passes the check below, then filter becomes "" and the unfiltered
                    // list reloads. Later empty changes return early.
                    if (!TextUtils.isEmpty(newText))
                        filter = newText;

                    if (TextUtils.isEmpty(filter)) return true;

                    filter = newText;
                    loadDataPresenter.onRefresh(userId, filter);
                    return true;
                }
            });
            return true;
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With items already loaded, view setup and the first load are skipped.
        if (datas.size() > 0) return;
        initView();
        initData();
    }

    @Override
    public void showProgressLayoutError(String msg, ProgressLayout.OnRetryListen retryListen) {
        // An error with a message uses the base class's empty state, the same as
        // showProgressLayoutEmpty.
        super.showEmpty(msg, retryListen);
    }

    @Override
    public void showProgressLayoutError(Throwable throwable, ProgressLayout.OnRetryListen retryListen) {
        showError(throwable, retryListen);
    }

    @Override
    public void showProgressLayoutEmpty(String msg, ProgressLayout.OnRetryListen retryListen) {
        super.showEmpty(msg, retryListen);
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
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
    public void onLoadMore() {
        // Paging keeps the current user and filter, so extra pages stay within the active search.
        loadDataPresenter.onLoadMore(userId, filter);
    }

    @Override
    public void onRefresh() {
        loadDataPresenter.onRefresh(userId, filter);
    }

    @Override
    public void showError(String msg) {
        // Errors appear as a short snackbar on the list and do not replace its content.
        SnackBarUtils.errorShort(recyclerView, msg);
    }

    @Override
    public void addItem(Object object) {
        // Results arrive one at a time as Object and must be ProjectInfo.
        mAdapter.add((ProjectInfo) object);
    }

    @Override
    public void onCompleted() {
        recyclerView.onCompleted();
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }
}
