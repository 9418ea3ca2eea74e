/*
 * Shows the stored user's projects as a searchable list that can page and refresh, and returns the
 * tapped project to whoever is listening on RxBus before closing. onCreate builds the presenter
 * first, then initView wires the adapter and the load-more/refresh listener, and then initData
 * reads the user id and starts the first load. The presenter reports back through the
 * IProgressView callbacks (clear, addItem, onCompleted and the progress-layout states). The filter
 * field is shared by the search box, every presenter request and the row binding, so a new query
 * both reloads the data and changes how rows are rendered.
 */
package com.syrorix.pms.view.activity.pms;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import com.syrorix.base.activity.ProgressActivity;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.base.view.ProgressLayout;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.SaProjectInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.api.pms.IProjectPresenter;
import com.syrorix.pms.presenter.compl.pms.SaProjectCompl;
import com.syrorix.pms.view.api.pms.IProgressView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SaProjectListActivity extends ProgressActivity
        implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener, IProgressView {

    private LoadMoreOrRefreshRecyclerView recyclerView;

    /**
     * Created in initView; the presenter fills it only through addItem and clear.
     */
    private CommonRVAdapter<SaProjectInfo> mAdapter = null;
    private List<SaProjectInfo> datas = new ArrayList<>();

    private String userId = "";


    /**
     * Current search text, starting empty. It is sent with every load, refresh and load-more, and
     * is passed to PmsUtil.getCharSequenceStr for each text field in a row.
     */
    private String filter = "";

    private IProjectPresenter loadDataPresenter = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pms_menu_cx, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before initData, which calls loadData on it right away.
        loadDataPresenter = new SaProjectCompl(this, this);
        setContentView(R.layout.pms_activity_base_load_more_list);
        setDisplayHomeAsUpEnabled(true);
        setSwipeBackEnable(true);
        setTitle(getString(R.string.pms_my_project));

        initView();
        initData();
    }

    @Override
    public void initData() {
        // Falls back to an empty id when no "user_id" preference is stored.
        userId = SharedPreferenceUtils.get(SaProjectListActivity.this, "user_id", "");
        showProgress();
        loadDataPresenter.loadData(userId, filter);
    }

    @Override
    public void initView() {
        recyclerView = (LoadMoreOrRefreshRecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<SaProjectInfo>(SaProjectListActivity.this, datas, R.layout.pms_activity_sa_project_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, SaProjectInfo info) {
                holder.setText(R.id.title, PmsUtil.getCharSequenceStr(SaProjectListActivity.this, info.getName(), filter));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.getView(R.id.title).getLayoutParams();
                // Zeroes the title's top margin on every bind, so recycled rows all get the same
                // spacing.
                lp.topMargin = 0;

                holder.setText(R.id.name1, getString(R.string.pms_product_name));
                // Stays null when the project has no product list; otherwise the names are joined
                // with commas, e.g. ["A","B"] becomes "A,B".
                String productString = null;
                if (info.getProduct() != null) {
                    productString = TextUtils.join(",", info.getProduct());
                }
                holder.setText(R.id.value1, PmsUtil.getCharSequenceStr(SaProjectListActivity.this, productString, filter));

                holder.setText(R.id.name2, getString(R.string.pms_fuzeren));
                holder.setText(R.id.value2, PmsUtil.getCharSequenceStr(SaProjectListActivity.this, info.getLeaderCn(), filter));

                holder.setText(R.id.name3, getString(R.string.pms_duijieren));
                holder.setText(R.id.value3, PmsUtil.getCharSequenceStr(SaProjectListActivity.this, info.getContacterCn(), filter));

                // Status "0" and "1" select one of two tag drawables. Any other status sets
                // resource 0, which clears the image a recycled row may still be showing.
                switch (info.getStatus()) {
                    case "0":
                        holder.setImageResource(R.id.tag, R.drawable.pms_tag_zbxm);
                        break;
                    case "1":
                        holder.setImageResource(R.id.tag, R.drawable.pms_tag_qzxm);
                        break;
                    default:
                        holder.setImageResource(R.id.tag, 0);
                        break;
                }

                // The divider line is hidden only when products, leader and contact are all empty.
                // Each of the three rows below is hidden on its own when its value is empty.
                if ((info.getProduct() == null || info.getProduct().size() == 0) && TextUtils.isEmpty(info.getLeaderCn()) && TextUtils.isEmpty(info.getContacterCn())) {
                    holder.setVisibility(R.id.line1, View.GONE);
                } else {
                    holder.setVisibility(R.id.line1, View.VISIBLE);
                }
                if (info.getProduct() == null || info.getProduct().size() == 0) {
                    holder.setVisibility(R.id.ll1, View.GONE);
                } else {
                    holder.setVisibility(R.id.ll1, View.VISIBLE);
                }
                if (TextUtils.isEmpty(info.getLeaderCn())) {
                    holder.setVisibility(R.id.ll2, View.GONE);
                } else {
                    holder.setVisibility(R.id.ll2, View.VISIBLE);
                }
                if (TextUtils.isEmpty(info.getContacterCn())) {
                    holder.setVisibility(R.id.ll3, View.GONE);
                } else {
                    holder.setVisibility(R.id.ll3, View.VISIBLE);
                }
                // A tap within 500 ms of the last one is ignored. Otherwise the keyboard is
                // closed, the whole SaProjectInfo is posted on RxBus as the selection result, and
                // the activity finishes.
                holder.setOnClickListener(v -> {
                    if (DoubleClickUtils.isDoubleClick(500)) {
                        return;
                    }
                    KeyBoardUtils.closeKeyboard(SaProjectListActivity.this, recyclerView);
                    RxBus.get().post(info);
                    finish();
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLinearLayout();
        recyclerView.setOnLoadMoreOrRefreshListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A repeated tap within 500 ms returns false, so the menu event is not consumed.
        if (DoubleClickUtils.isDoubleClick(500)) {
            return false;
        }
        if (item.getItemId() == R.id.action_search) {
            // The hint, input type and text listener are applied again each time the search item
            // is selected.
            final SearchView searchView = (SearchView) item.getActionView();
            searchView.setQueryHint(getString(R.string.pms_please_input_project_info));
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);
            //设置输入框文字变化事件

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // If newText is non-empty it becomes the filter. If it is empty and the filter
                    // was already empty, nothing reloads. If it is empty but a filter was set
                    // before, e.g. "ab", the filter is cleared to "" and a refresh runs, which
                    // brings back the unfiltered list.
                    if (recyclerView == null) return true;
                    if (!TextUtils.isEmpty(newText)) {
                        filter = newText;
                    }
                    if (TextUtils.isEmpty(filter)) return true;

                    filter = newText;
                    // Uses onRefresh rather than loadData, so the list reloads through the refresh
                    // path with the new filter.
                    loadDataPresenter.onRefresh(userId, filter);

                    return true;
                }
            });

            return true;
        }
        return false;
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showProgressLayoutError(Throwable e, ProgressLayout.OnRetryListen l) {
        showError(e, l);
    }

    @Override
    public void showProgressLayoutError(String desc, ProgressLayout.OnRetryListen l) {
        // Both string-based error and empty callbacks show the empty layout with the given text
        // and retry listener.
        showEmpty(desc, l);
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showProgressLayoutEmpty(String desc, ProgressLayout.OnRetryListen l) {
        showEmpty(desc, l);
    }

    @Override
    public void markDisposable(Disposable d) {
        super.markDisposable(d);
    }

    @Override
    public void addItem(Object item) {
        // The presenter must pass SaProjectInfo objects; any other type fails this cast.
        SaProjectInfo data = (SaProjectInfo) item;
        mAdapter.add(data);
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }


    @Override
    public void onCompleted() {
        // Tells the list that the current load-more or refresh has finished.
        recyclerView.onCompleted();
    }

    @Override
    public void showError(String msg) {
        SnackBarUtils.errorShort(recyclerView, msg);
    }

    @Override
    public void onLoadMore() {
        // Sends the current filter, so paging continues inside the active search.
        loadDataPresenter.onLoadMore(userId,filter);
    }

    @Override
    public void onRefresh() {
        loadDataPresenter.onRefresh(userId,filter);
    }



}
