/*
 * Shows the schedule history of one project, passed in the arguments under "data". A user whose
 * roles include "PM" can set a new progress value on a ProjectProgressBar. Moving the bar opens a
 * confirmation dialog: confirming submits user id, project id and the value through
 * ProjectProgressPresenterCompl, and cancelling puts the bar back to the first entry's rate, or 0.
 * showLoadingProgress opens a LoadingProgress dialog, and loadingProgressDone or
 * loadingProgressDismiss closes it. The listener from setDismissListener posts
 * REFRESH_PROJECT_PROGRESS_LIST on RxBus, and this fragment's own subscription turns that post
 * into a reload.
 */
package com.syrorix.pms.view.fragment.pms;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.fragment.ProgressFragment;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.base.view.ProgressLayout;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.model.pms.ProjectScheduleInfo;
import com.syrorix.pms.core.view.ProjectProgressBar;
import com.syrorix.pms.presenter.api.pms.IProjectProgressPresenter;
import com.syrorix.pms.presenter.compl.pms.ProjectProgressPresenterCompl;
import com.syrorix.pms.view.api.ILoadDataView;
import com.syrorix.pms.view.api.pms.IProjectProgressView;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProjectProgressFragment extends ProgressFragment implements IProjectProgressView, ILoadDataView {
    /**
     * Matching is by text, ignoring case, so any subscriber checking this string reacts to a post
     * from any instance.
     */
    public final String REFRESH_PROJECT_PROGRESS_LIST = "REFRESH_PROJECT_PROGRESS_LIST";
    private CommonRVAdapter<ProjectScheduleInfo> mAdapter = null;
    private List<ProjectScheduleInfo> datas = new ArrayList<>();
    public RecyclerView recyclerView;
    public ProjectProgressBar projectProgressBar;
    /**
     * Read from the arguments in onCreate; initData and the confirm handler call methods on it, so
     * newInstance must be used.
     */
    private ProjectInfo pi = null;
    private String userId = "";
    private IProjectProgressPresenter loadDataPresenter = null;
    /**
     * Current loading dialog; both close methods reset it to null.
     */
    private LoadingProgress lp = null;

    public static ProjectProgressFragment newInstance(ProjectInfo pi) {
        Bundle args = new Bundle();
        args.putSerializable("data", pi);
        ProjectProgressFragment instance = new ProjectProgressFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public int getLayoutResID() {
        return R.layout.pms_fragment_project_progress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment serves as both the progress view and the load-data view.
        loadDataPresenter = new ProjectProgressPresenterCompl(this, this);
        Bundle bundle = getArguments();
        if (bundle != null)
            pi = (ProjectInfo) bundle.getSerializable("data");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subscription and first load run only while the history list is empty, so a recreated
        // view with data does not subscribe again.
        if (datas.size() > 0) return;

        RxBus.get().toObservable(String.class).subscribe(new Observer<String>() {
            @Override
            public void onNext(String message) {
                if (REFRESH_PROJECT_PROGRESS_LIST.equalsIgnoreCase(message)) {
                    // Reloads with the same empty second argument as the first load.
                    loadDataPresenter.loadData(pi, "");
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
        initView();
        initData();
    }

    private void initView() {
        recyclerView = progressLayout.findViewById(R.id.recyclerView);
        projectProgressBar = progressLayout.findViewById(R.id.projectProgressBar);
        projectProgressBar.setOnProgressChangeListener(progress -> {
            // The message formats the bar's current value with pms_xiugaijinduwei_d, while
            // confirming submits the listener's progress argument.
            showConfirmationDialog(getContext(), getString(R.string.pms_hint), String.format(Locale.CHINA, getString(R.string.pms_xiugaijinduwei_d), projectProgressBar.getProgress()), getString(R.string.pms_yes), getString(R.string.pms_no), (dialogInterface, i) -> {//点击确定
                loadDataPresenter.submit(userId, pi.getId(), progress);
            }, (dialogInterface, i) -> {//点击取消
                // Cancel restores item 0's rate: entries with rates 60 then 40 put the bar back to
                // 60; with no entries it goes to 0.
                if (datas.size() > 0)
                    projectProgressBar.setProgress(datas.get(0).getRate().intValue(), true);
                else
                    projectProgressBar.setProgress(0, true);
            });

        });
        mAdapter = new CommonRVAdapter<ProjectScheduleInfo>(getContext(), datas, R.layout.pms_fragment_project_progress_list_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, ProjectScheduleInfo item) {
                // Creation time in a 24-hour year-month-day pattern; the rate is truncated to an
                // int and followed by "%".
                holder.setText(R.id.textView1, DateFormat.format("yyyy-MM-dd HH:mm:ss", item.getCreateTime()));
                holder.setText(R.id.textView3, String.valueOf(item.getRate().intValue()) + "%");
            }
        };

        recyclerView.setAdapter(mAdapter);

        // A plain LinearLayoutManager; this divider has no margin and no line under the last row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        HorizontalDividerItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(getContext()).size(1).color(Color.parseColor("#FFDDDDDD")).build();
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void initData() {
        // Read at first load and sent later with each submit; "" when the preference is absent.
        userId = SharedPreferenceUtils.get(getContext(), "user_id", "");

        // Only roles containing "PM" can drag the bar; for others it is disabled and only shows
        // progress.
        if (pi.getRoles().contains("PM")) {
            projectProgressBar.setEnabled(true);
        } else {
            projectProgressBar.setEnabled(false);
        }

        showProgress();
        loadDataPresenter.loadData(pi, "");
    }


    @Override
    public void loadingProgressDismiss() {
        // lp is set to null even when the dialog was not showing, so the next showLoadingProgress
        // builds a new one.
        if (lp != null && lp.isShowing()) {
            lp.dismiss();
        }
        lp = null;
    }

    @Override
    public void loadingProgressDone() {
        if (lp != null && lp.isShowing()) {
            // Ends the dialog with done() rather than dismiss(); what done shows is up to
            // LoadingProgress.
            lp.done();
        }
        lp = null;
    }

    @Override
    public void setDismissListener(final int id) {
        // lp must be non-null here, so this works only after showLoadingProgress and before either
        // close method.
        lp.setOnDismissListener(dialog -> RxBus.get().post(REFRESH_PROJECT_PROGRESS_LIST));
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void showWarning(String msg) {

    }

    @Override
    public void showProgressLayoutEmpty(String msg, ProgressLayout.OnRetryListen retryListen) {
        // An empty message falls back to the base class's default empty state.
        if (TextUtils.isEmpty(msg))
            super.showEmpty(retryListen);
        else
            super.showEmpty(msg, retryListen);
    }

    @Override
    public void showProgressLayoutError(Throwable throwable, ProgressLayout.OnRetryListen retryListen) {
        showError(throwable, retryListen);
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
    public void showError(String msg) {
        SnackBarUtils.errorShort(recyclerView, msg);
    }

    @Override
    public void addItem(Object object) {
        // Each item must be ProjectScheduleInfo.
        mAdapter.add((ProjectScheduleInfo) object);
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @Override
    public void setProgress(int progress, boolean clearProgressNow) {
        // The flag is forwarded unchanged, as the cancel path passes true.
        projectProgressBar.setProgress(progress, clearProgressNow);
    }

    @Override
    public void showLoadingProgress() {
        // Builds a new non-cancellable dialog only when none is visible, so two are never stacked.
        if (lp == null || !lp.isShowing()) {
            lp = new LoadingProgress(getActivity());
            lp.setCancellable(false);
            lp.show();
        }
    }

    /**
     * 显示确认操作功能的 confirmation Dialog
     *
     * @param context          上下文
     * @param title            title
     * @param message          消息
     * @param posBtnStr        正确按钮文字信息
     * @param negBtnStr        负按钮文字
     * @param posClickListener 正 按钮监听器
     * @param negClickListener 反 按钮监听器
     */
    public static void showConfirmationDialog(Context context, String title, String message, String posBtnStr
            , String negBtnStr, DialogInterface.OnClickListener posClickListener
            , DialogInterface.OnClickListener negClickListener) {
        // No dialog is shown when context is null, as getContext() returns once the fragment is
        // detached.
        if (context != null) {
            // setCancelable(false) blocks back presses and outside taps, and the key listener
            // consumes the search key, so only the two buttons close the dialog.
            new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                    .setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_SEARCH).setPositiveButton(posBtnStr, posClickListener)
                    .setNegativeButton(negBtnStr, negClickListener)
                    .show();
        }
    }

}
