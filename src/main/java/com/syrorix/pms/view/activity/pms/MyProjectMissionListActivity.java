/*
 * Lists the user's projects for the mission flow, with paging, refresh and a search filter, and
 * lets the user pick one. onCreate builds a ProjectMissionCompl presenter and sets up the list in
 * initView. initData then reads the stored user id and starts the first load, and results come
 * back through the IProgressView callbacks. userId and filter are shared by every request and also
 * shape each row's text. Picking a row posts its ProjectInfo on RxBus and finishes the screen.
 */
package com.syrorix.pms.view.activity.pms;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.syrorix.base.activity.ProgressActivity;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.base.view.ProgressLayout;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.api.pms.IProjectPresenter;
import com.syrorix.pms.presenter.compl.pms.ProjectMissionCompl;
import com.syrorix.pms.view.api.pms.IProgressView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MyProjectMissionListActivity extends ProgressActivity implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener, IProgressView {

    private CommonRVAdapter<ProjectInfo> mAdapter = null;
    private List<ProjectInfo> datas = new ArrayList<>();
    private LoadMoreOrRefreshRecyclerView recyclerView;

    /**
     * Both start as "", so the first load runs with an empty filter.
     */
    private String userId = "";
    private String filter = "";

    private IProjectPresenter loadDataPresenter = null;

    @Override
    public void initData() {
        userId = SharedPreferenceUtils.get(this, "user_id", "");
        showProgress();
        loadDataPresenter.loadData(userId, filter);
    }

    @Override
    public void initView() {
        recyclerView = (LoadMoreOrRefreshRecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<ProjectInfo>(this, datas, R.layout.pms_activity_project_list_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, final ProjectInfo item) {
                // Each of the three texts comes from PmsUtil.getCharSequenceStr with the current
                // filter, so a filter change affects rows bound afterwards.
                holder.setText(R.id.textView, PmsUtil.getCharSequenceStr(MyProjectMissionListActivity.this, item.getName(), filter));
                holder.setText(R.id.textView1, PmsUtil.getCharSequenceStr(MyProjectMissionListActivity.this, item.getCode(), filter));
                holder.setText(R.id.textView2, PmsUtil.getCharSequenceStr(MyProjectMissionListActivity.this, item.getPmName(), filter));
                // A repeat tap reported by isDoubleClick(500) does nothing. Otherwise the keyboard
                // is closed, the item is posted on RxBus for any ProjectInfo subscriber, and the
                // activity finishes.
                holder.setOnClickListener(v -> {
                    if (DoubleClickUtils.isDoubleClick(500)) {
                        return;
                    }
                    KeyBoardUtils.closeKeyboard(MyProjectMissionListActivity.this, recyclerView);
                    RxBus.get().post(item);
                    finish();
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLinearLayout();
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(this)
                .size(1).color(Color.parseColor("#FFDDDDDD")).build();
        recyclerView.addItemDecoration(decoration);
        // Sends the list's refresh and load-more callbacks to onRefresh and onLoadMore here.
        recyclerView.setOnLoadMoreOrRefreshListener(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must be set before initData runs, since initData calls loadData on it.
        loadDataPresenter = new ProjectMissionCompl(MyProjectMissionListActivity.this);
        setContentView(R.layout.pms_activity_base_load_more_list);
        setDisplayHomeAsUpEnabled(true);
        setSwipeBackEnable(true);
        setTitle(getString(R.string.pms_my_project));

        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pms_menu_cx, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The query listener is set up when the search item is selected rather than at menu inflation.
     * A repeat tap returns false before that.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (DoubleClickUtils.isDoubleClick(500)) {
            return false;
        }
        if (item.getItemId() == R.id.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setQueryHint(getString(R.string.pms_please_input_project_info));
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit is consumed without action; filtering happens as the text changes.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (recyclerView == null) {
                        return true;
                    }
                    // Trace: entering "x" stores it and refreshes. Clearing the box sets filter to
                    // "" and refreshes once with no filter. Further empty changes return at the
                    // isEmpty(filter) check without a request.
                    if (!TextUtils.isEmpty(newText)) {
                        filter = newText;
                    }
                    if (TextUtils.isEmpty(filter)) {
                        return true;
                    }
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
    public void onCompleted() {
        // Signals the list that the current load is over.
        recyclerView.onCompleted();
    }

    @Override
    public void onLoadMore() {
        // Fetches more rows using the same user id and filter.
        loadDataPresenter.onLoadMore(userId, filter);
    }

    @Override
    public void onRefresh() {
        // Reloads using the current filter value.
        loadDataPresenter.onRefresh(userId, filter);
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showError(String errorMsg) {
        SnackBarUtils.errorShort(recyclerView, errorMsg);
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showProgressLayoutError(Throwable throwable, ProgressLayout.OnRetryListen listen) {
        showError(throwable, listen);
    }

    @Override
    public void showProgressLayoutError(String msg, ProgressLayout.OnRetryListen listen) {
        super.showEmpty(msg, listen);
    }

    @Override
    public void addItem(Object o) {
        // Only ProjectInfo objects may be passed; others fail the cast.
        mAdapter.add((ProjectInfo) o);
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @Override
    public void markDisposable(Disposable d) {
        super.markDisposable(d);
    }

    @Override
    public void showProgressLayoutEmpty(String msg, ProgressLayout.OnRetryListen listen) {
        super.showEmpty(msg, listen);
    }
}
