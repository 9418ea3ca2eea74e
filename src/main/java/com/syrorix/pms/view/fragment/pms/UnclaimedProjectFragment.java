/*
 * Shows projects that have no project manager yet, lets the signed-in user search them and claim
 * one through a confirmation dialog. onCreate builds the presenter and subscribes to RxBus
 * strings. onViewCreated builds the list and runs the first load, but only while datas is empty.
 * The presenter then fills the list through addItem, clear and onCompleted, and drives the
 * blocking overlay through showLoadingProgress, setDismissListener and loadingProgressDone or
 * loadingProgressDismiss. A "REFRESH_PROJECT_LIST" bus message reloads the list, and
 * setDismissListener posts that message when an overlay tagged with code 0 closes. userId and
 * filter are shared by every load, refresh and search call.
 */
package com.syrorix.pms.view.fragment.pms;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.fragment.ProgressFragment;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.base.view.ProgressLayout;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.api.pms.IProjectPresenter;
import com.syrorix.pms.presenter.compl.pms.UnclaimedProjectPresenterCompl;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.pms.view.api.pms.IProgressView;
import com.syrorix.util.DensityUtils;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class UnclaimedProjectFragment extends ProgressFragment implements
        LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener, IProgressView, ISubmitView {
    private LoadMoreOrRefreshRecyclerView recyclerView;
    private CommonRVAdapter<ProjectInfo> mAdapter = null;
    /**
     * Backing list handed to the adapter in initView; onViewCreated checks its size to avoid
     * building the list and loading a second time.
     */
    private List<ProjectInfo> datas = new ArrayList<>();
    /**
     * Read from shared preferences in initData, defaulting to "" when nothing is stored; still
     * null before that.
     */
    private String userId = null;
    private String userName = null;
    /**
     * Current search text, sent with every load and refresh and also used when each row is bound.
     */
    private String filter = "";
    private IProjectPresenter loadDataPresenter = null;
    /**
     * Blocking dialog that is showing, or null; it is reset to null after done or dismiss so the
     * next showLoadingProgress builds a fresh one.
     */
    private LoadingProgress lp = null;

    public UnclaimedProjectFragment() {
    }

    public static UnclaimedProjectFragment newInstance() {
        Bundle args = new Bundle();

        UnclaimedProjectFragment fragment = new UnclaimedProjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the dialog with name, code, creation date and status. button1 only closes it. button2
     * writes the current user as PM and modifier onto the same ProjectInfo held by the list, asks
     * the presenter to claim it, then closes.
     */
    private void showClaimProjectDialog(ProjectInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.PmsDialogTheme);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pms_dialog_claim_project, null);
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        TextView textView3 = (TextView) view.findViewById(R.id.textView3);
        TextView textView4 = (TextView) view.findViewById(R.id.textView4);
        TextView textView5 = (TextView) view.findViewById(R.id.rating1);
        textView1.setText(info.getName());
        textView2.setText(info.getCode());
        textView3.setText(DateFormat.format("yyyy-MM-dd", info.getCreateTime()));
        textView4.setText(info.getStatus());
        // The remark view is switched to visible only here; with an empty remark it keeps the
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(info.getRemark())) {
            textView5.setText(info.getRemark());
            textView5.setVisibility(View.VISIBLE);
        }

        builder.setView(view);
        AlertDialog lAlertDialog = builder.create();
        view.findViewById(R.id.button1).setOnClickListener(e -> {
            lAlertDialog.dismiss();
        });
        view.findViewById(R.id.button2).setOnClickListener(e -> {
            // A second tap within 500 ms is ignored, so one claim is not sent twice.
            if (DoubleClickUtils.isDoubleClick(500L)) {
                return;
            }
            // These setters change the row's own object, so the list item keeps the new PM values
            // whatever the claim result.
            info.setPmId(userId);
            info.setPmName(userName);
            info.setModifyBy(userId);
            loadDataPresenter.claimProjects(info);
            lAlertDialog.dismiss();
        });
        lAlertDialog.show();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.pms_activity_base_load_more_list;
    }

    /**
     * The user is read before the first load because every presenter call passes userId; the
     * progress state is shown before the request starts.
     */
    public void initData() {
        userId = SharedPreferenceUtils.get(getContext(), "user_id", "");
        userName = SharedPreferenceUtils.get(getContext(), "user_name", "");
        showProgress();
        loadDataPresenter.loadData(userId, filter);
    }

    public void initView() {
        recyclerView = progressLayout.findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<ProjectInfo>(getContext(), datas, R.layout.pms_activity_project_list_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, ProjectInfo info) {
                // filter is read when a row is bound, so rows bound after a search change use the
                // new text.
                holder.setText(R.id.textView, PmsUtil.getCharSequenceStr(getActivity(), info.getName(), filter));
                holder.setText(R.id.textView1, PmsUtil.getCharSequenceStr(getActivity(), info.getCode(), filter));

                holder.setOnClickListener((f) -> {
                    if (DoubleClickUtils.isDoubleClick(500L)) {
                        return;
                    }
                    showClaimProjectDialog(info);
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLinearLayout();
        // Light grey divider under each row, including the last, inset by 8dp converted to pixels.
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .showLastDivider()
                .margin(DensityUtils.dp2px(getContext(), 8.0F))
                .size(1)
                .color(Color.parseColor("#FFDDDDDD")).build();
        recyclerView.addItemDecoration(decoration);
        // Pull-to-refresh and reaching the end of the list call onRefresh and onLoadMore below.
        recyclerView.setOnLoadMoreOrRefreshListener(this);
    }

    @Override
    public void loadingProgressDismiss() {
        if (lp != null && lp.isShowing()) {
            lp.dismiss();
        }
        lp = null;
    }

    @Override
    public void loadingProgressDone() {
        // Same as loadingProgressDismiss except that a showing dialog gets done() instead of
        // dismiss().
        if (lp != null && lp.isShowing()) {
            lp.done();
        }
        lp = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here, before any view exists, because the bus subscriber and
        // initData both call it; this fragment is passed in twice, as its progress view and its
        // submit view.
        loadDataPresenter = new UnclaimedProjectPresenterCompl(this, this, getContext());
        setHasOptionsMenu(true);
        RxBus.get().toObservable(String.class)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is handed to the base fragment's markDisposable.
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(String s) {
                        // Only this exact string, in any letter case, triggers a reload; every
                        // other String post is ignored.
                        if (!"REFRESH_PROJECT_LIST".equalsIgnoreCase(s)) {
                            return;
                        }
                        // Uses the current userId and filter; a message arriving before initData
                        // sends a null userId.
                        loadDataPresenter.onRefresh(userId, filter);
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
        // A second menu tap within 500 ms is reported as not handled.
        if (DoubleClickUtils.isDoubleClick(500L)) {
            return false;
        }
        if (item.getItemId() == R.id.action_search) {
            // The query listener is installed again each time the search item is selected.
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setQueryHint(getString(R.string.pms_please_input));
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Text changes before initView has run are ignored.
                    if (recyclerView == null) {
                        return true;
                    }
                    // Trace: filter "ab" and the box is cleared, so newText "" leaves filter "ab",
                    // the check passes, filter becomes "" and the full list reloads once. A later
                    // empty change finds filter "" and returns without a load.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When datas already has rows, initView and initData are skipped, so neither a second
        // adapter nor a second load is made.
        if (datas.size() > 0) {
            return;
        }
        initView();
        initData();
    }

    @Override
    public void showLoadingProgress() {
        // Only one dialog at a time; a showing one is reused, and the user cannot cancel it.
        if (lp == null || !lp.isShowing()) {
            lp = new LoadingProgress(getContext());
            lp.setCancellable(false);
            lp.show();
        }
    }

    @Override
    public void showProgressLayoutError(Throwable e, ProgressLayout.OnRetryListen listen) {
        showError(e, listen);
    }

    @Override
    public void showProgressLayoutError(String msg, ProgressLayout.OnRetryListen listen) {
        // A text error is shown as the empty state, with the retry listener attached.
        super.showEmpty(msg, listen);
    }

    @Override
    public void addItem(Object obj) {
        // The presenter passes a plain Object; anything that is not a ProjectInfo throws
        // ClassCastException here.
        mAdapter.add((ProjectInfo) obj);
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void onCompleted() {
        // Tells the list that the current refresh or load-more has finished.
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

    @Override
    public void setDismissListener(int loadMsg) {
        // Only code 0 attaches the listener, and lp must be non-null, meaning showLoadingProgress
        // ran before this call; closing the dialog then reloads the list through the bus.
        if (loadMsg == 0) {
            lp.setOnDismissListener((e) -> {
                RxBus.get().post("REFRESH_PROJECT_LIST");
            });
        }
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showError(String msg) {
        // Errors and warnings both appear as the same short error snackbar anchored on the list.
        SnackBarUtils.errorShort(recyclerView, msg);
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showProgressLayoutEmpty(String msg, ProgressLayout.OnRetryListen listen) {
        super.showEmpty(msg, listen);
    }

    @Override
    public void showWarning(String msg) {
        SnackBarUtils.errorShort(recyclerView, msg);
    }


}
