/*
 * Shows a paged, pull-to-refresh list of projects that can be narrowed by a chosen person and by
 * search text. The presenter does the loading; each load passes the current person id (mUserId)
 * and the inherited filter text. The person comes back from UserListActivity as an RxBus event
 * tagged with this fragment's TAG. Other code can post REFRESH_PROJECT_LIST on the bus to reload
 * with the same person and filter. initView must run before any RxBus event arrives, because the
 * handlers write to user and clearImg.
 */
package com.syrorix.pms.view.fragment.pms;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseFragment;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.TestUserInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.compl.pms.AllProjectPresenterCompl;
import com.syrorix.pms.presenter.compl.pms.UserListActivity;
import com.syrorix.pms.view.activity.pms.ProjectInfoActivity;
import com.syrorix.pms.view.api.pms.IProgressView;
import com.syrorix.util.DensityUtils;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class AllProjectFragment extends AppBaseFragment implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener, IProgressView {

    /**
     * Compared ignoring case with every String posted on RxBus; a match reloads the list with the
     * current person and filter.
     */
    public final static String REFRESH_PROJECT_LIST = "REFRESH_PROJECT_LIST";

    private TextView user;
    private ImageView clearImg;
    private LoadMoreOrRefreshRecyclerView recyclerView;
    /**
     * Id of the chosen person, or empty when none is chosen; it goes into every load, refresh and
     * load-more request.
     */
    private String mUserId = "";


    public static AllProjectFragment newInstance() {
        Bundle bundle = new Bundle();
        AllProjectFragment fragment = new AllProjectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        // The stored value goes into userId, not mUserId, so this first load still uses mUserId as
        // it stands, which is empty unless a person was already chosen.
        userId = SharedPreferenceUtils.get(getContext(), "user_id", "");
        showProgress();
        loadDataPresenter.loadData(mUserId, filter);
    }

    @Override
    public void initView() {
        user = progressLayout.findViewById(R.id.user);
        user.setOnClickListener(v -> {
            // 选择人员
            Intent intent = new Intent(getContext(), UserListActivity.class);
            // TAG travels to the picker so its reply event carries this tag, and onNext in
            // onCreate accepts only events whose tag matches.
            intent.putExtra("TAG", TAG);
            startActivity(intent);
        });
        clearImg = progressLayout.findViewById(R.id.clearImg);
        // Undoes a person selection: it hides the clear icon, brings back the right arrow, empties
        // mUserId and refreshes so projects of every person show again.
        clearImg.setOnClickListener(v -> {
            clearImg.setVisibility(View.GONE);
            user.setText("");
            user.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.pms_ic_keyboard_arrow_right_gray_24dp, 0);
            mUserId = "";
            loadDataPresenter.onRefresh(mUserId, filter);
        });
        recyclerView = progressLayout.findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<ProjectInfo>(getContext(), data, R.layout.pms_activity_project_list_item) {
            @Override
            public void convert(int position, final CommonRVViewHolder holder, final ProjectInfo info) {
                // Name, code and manager name each go through PmsUtil.getCharSequenceStr with the
                // current filter, so the cell text follows the active search.
                holder.setText(R.id.textView, PmsUtil.getCharSequenceStr(getActivity(), info.getName(), filter));
                holder.setText(R.id.textView1, PmsUtil.getCharSequenceStr(getActivity(), info.getCode(), filter));
                holder.setText(R.id.textView2, PmsUtil.getCharSequenceStr(getActivity(), info.getPmName(), filter));
                holder.setVisibility(R.id.textView3, View.VISIBLE);
                holder.setVisibility(R.id.textView4, View.VISIBLE);
                holder.setVisibility(R.id.progressBar, View.VISIBLE);
                // 显示总费用
                holder.setText(R.id.textView4, String.format(Locale.CHINA, getString(R.string.pms_cost_f), Double.valueOf(info.getTotalCost().doubleValue())));
                ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progressBar);
                // A null, zero or negative rate shows "0 %" with an empty bar. Otherwise the rate
                // is cut to an int, so 45.7 shows "45 %" and sets progress 45.
                if (info.getRate() != null && info.getRate().doubleValue() > 0.0) {
                    holder.setText(R.id.textView3, info.getRate().intValue() + " %");
                    progressBar.setProgress(info.getRate().intValue());
                } else {
                    holder.setText(R.id.textView3, "0 %");
                    progressBar.setProgress(0);
                }
                holder.setOnClickListener(v -> {
                    // A tap that DoubleClickUtils reports inside the 500 ms window is dropped, so
                    // a fast double tap opens one detail screen, not two.
                    if (DoubleClickUtils.isDoubleClick(500L))
                        return;
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ProjectInfoActivity.class);
                    // The tapped ProjectInfo is put in the intent under "data", together with this
                    // fragment's TAG.
                    intent.putExtra("data", info);
                    intent.putExtra("TAG", TAG);
                    startActivity(intent);
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLinearLayout();
        // One-pixel light grey lines with an 8 dp margin; showLastDivider also draws a line below
        // the last row.
        HorizontalDividerItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(getContext()).showLastDivider().margin(DensityUtils.dp2px(getContext(), 8.0F)).size(1).color(Color.parseColor("#FFDDDDDD")).build();
        recyclerView.addItemDecoration(dividerItemDecoration);
        // 下拉刷新,上滑加载更多
        recyclerView.setOnLoadMoreOrRefreshListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made here, before initView and initData use it.
        loadDataPresenter = new AllProjectPresenterCompl(this);
        // 接收人员选择事件
        RxBus.get().toObservable(RxBusPostInfo.class).subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread()).subscribe(new Observer<RxBusPostInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                markDisposable(d);
            }

            @Override
            public void onNext(RxBusPostInfo rxBusPostInfo) {
                // Events for other tags and other actions are ignored. Only an "ACTION_SELECT"
                // event whose data is a TestUserInfo changes the chosen person.
                if (TAG.equalsIgnoreCase(rxBusPostInfo.tag)) {
                    if ("ACTION_SELECT".equalsIgnoreCase(rxBusPostInfo.action) && rxBusPostInfo.getData() instanceof TestUserInfo) {
                        TestUserInfo userInfo = (TestUserInfo) rxBusPostInfo.getData();
                        user.setText(userInfo.getName());
                        clearImg.setVisibility(View.VISIBLE);
                        // Removing the arrow leaves room for the clear icon, which is now visible.
                        user.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        mUserId = userInfo.getId();
                        // A new person means a full refresh from the first page, not a load-more.
                        loadDataPresenter.onRefresh(mUserId, filter);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // Unlike the subscription above, no schedulers are set, so onNext runs on whatever thread
        // posts the string.
        RxBus.get().toObservable(String.class).subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {
                markDisposable(d);
            }

            @Override
            public void onNext(String s) {
                if (!REFRESH_PROJECT_LIST.equalsIgnoreCase(s)) {
                    return;
                }
                loadDataPresenter.onRefresh(mUserId, filter);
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

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // 搜索项目
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setQueryHint(getString(R.string.pms_please_input_project_info));
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);
            // A new listener replaces the old one each time the search item is selected.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // With no list view yet there is nothing to refresh, so the text change is
                    // only consumed.
                    if (recyclerView == null) {
                        return true;
                    }
                    // Non-empty text is stored at once. Empty text keeps the old filter so the
                    // next check can tell whether a search was active.
                    if (!TextUtils.isEmpty(newText)) {
                        filter = newText;
                    }
                    // Reached only when the text is empty and no search was active, so clearing an
                    // empty box causes no reload.
                    if (TextUtils.isEmpty(filter)) {
                        return true;
                    }
                    // When filter was "abc" and the box is cleared, filter becomes "" and one
                    // refresh shows the unfiltered list. Clearing again then returns above.
                    filter = newText;
                    loadDataPresenter.onRefresh(mUserId, filter);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit is consumed and does nothing, because the list already updates as the
                    // text changes.
                    return true;
                }
            });
            return true;
        }
        // Menu items other than search are left for other handlers.
        return false;
    }

    @Override
    public int getLayoutResID() {
        return R.layout.pms_fragment_all_project;
    }

    @Override
    public void onCompleted() {
        // Presenter callback that hands the end of a load to the list view.
        recyclerView.onCompleted();
    }

    @Override
    public void onLoadMore() {
        // Both list callbacks reuse the current person and filter, so paging and pull-to-refresh
        // keep the active selection.
        loadDataPresenter.onLoadMore(mUserId, filter);
    }

    @Override
    public void onRefresh() {
        loadDataPresenter.onRefresh(mUserId, filter);
    }

    @Override
    public void showError(String msg) {
        // The snackbar is anchored on the list view.
        SnackBarUtils.errorShort(recyclerView, msg);
    }
}
