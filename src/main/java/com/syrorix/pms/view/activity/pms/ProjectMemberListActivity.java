/*
 * Lists the members of the project whose id comes in the "data" extra. Tapping a member posts that
 * MemberInfo on RxBus and closes the screen, so the list works as a picker for whichever screen
 * listens for it. MemberListPresenterCompl fetches the data and reports back through the
 * ILoadDataView and ISubmitView callbacks here: clear, addItem, progress, empty and error states.
 * onCreate creates the presenter and runs initView before initData, so the adapter exists before
 * loading starts and before addItem or clear can reach it.
 */
package com.syrorix.pms.view.activity.pms;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.base.activity.ProgressActivity;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.base.view.ProgressLayout;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.presenter.api.pms.ILoadDataPresenter;
import com.syrorix.pms.presenter.compl.pms.MemberListPresenterCompl;
import com.syrorix.pms.view.api.ILoadDataView;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.util.DensityUtils;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ProjectMemberListActivity extends ProgressActivity implements ILoadDataView, ISubmitView {
    private RecyclerView recyclerView = null;
    private CommonRVAdapter<MemberInfo> mAdapter = null;
    private List<MemberInfo> datas = new ArrayList<>();
    private String projectId = null;
    private String userId = "";
    private ILoadDataPresenter loadDataPresenter = null;

    private LoadingProgress lp = null;

    @Override
    public void initData() {
        // Falls back to "" when no user id is stored, and the presenter is still called with that
        // value.
        userId = SharedPreferenceUtils.get(this, "user_id", "");
        projectId = getIntent().getStringExtra("data");
        // The progress state is shown before the request starts; the presenter's callbacks replace
        // it with content, empty or error.
        showProgress();
        // The presenter receives a ProjectInfo that carries only the id; no other field is set.
        ProjectInfo pi = new ProjectInfo();
        pi.setId(projectId);
        loadDataPresenter.loadData(pi, userId);
    }

    @Override
    public void initView() {
        recyclerView = progressLayout.findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<MemberInfo>(this, datas, R.layout.pms_activity_user_list_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, MemberInfo data) {
                holder.setVisibility(R.id.imageView, View.VISIBLE);
                // Matching is case-sensitive: "PM" and "pm" get different drawables, and
                // "implementor" reuses the same drawable as "PM". Any other code makes the icon
                // INVISIBLE, which keeps its space so the text columns stay aligned.
                switch (data.getRoleCode()) {
                    case "PM":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_manager);
                        break;
                    case "pm":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_project_manager);
                        break;
                    case "product":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_product_manager);
                        break;
                    case "web":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_web);
                        break;
                    case "ios":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_ios);
                        break;
                    case "android":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_android);
                        break;
                    case "backend":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_backstage);
                        break;
                    case "pc":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_pc);
                        break;
                    case "tester":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_test);
                        break;
                    case "art_designer":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_ui);
                        break;
                    case "dba":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_dba);
                        break;
                    case "implementor":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_manager);
                        break;
                    default:
                        holder.setVisibility(R.id.imageView, View.INVISIBLE);
                        break;
                }
                holder.setText(R.id.textView, data.getUserName());
                holder.setText(R.id.textView1, data.getRoleName());
                // A member without a create time gets an empty textView2.
                if (data.getCreateTime() != null) {
                    holder.setText(R.id.textView2, DateFormat.format("yyyy-MM-dd", data.getCreateTime()));
                } else {
                    holder.setText(R.id.textView2, "");
                }
                // The tapped item is sent to RxBus subscribers of MemberInfo, and the screen
                // closes at once. A repeat tap within 500 ms is ignored, so the item is not posted
                // twice.
                holder.setOnClickListener(v -> {
                    if (DoubleClickUtils.isDoubleClick(500))
                        return;
                    RxBus.get().post(data);
                    ProjectMemberListActivity.this.finish();
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Draws an opaque light-grey (#FFDDDDDD) divider of size 1, inset by 8 dp converted to
        // pixels, and also one below the last row.
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .margin(DensityUtils.dp2px(this, 8))
                .size(1)
                .color(Color.parseColor("#FFDDDDDD"))
                .build();
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setContentView and initData, because initData calls loadData on it.
        loadDataPresenter = new MemberListPresenterCompl(this, this);
        setContentView(R.layout.pms_activity_base_rvview);
        setDisplayHomeAsUpEnabled(true);
        setSwipeBackEnable(true);
        setTitle(getString(R.string.pms_member_list));
        initView();
        initData();
    }

    @Override
    public void addItem(Object data) {
        // The presenter must hand over MemberInfo objects, because the cast fails on any other
        // type.
        mAdapter.add((MemberInfo) data);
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
    public void setDismissListener(int type) {
        // Types 0, 1 and 2 make the loading dialog post "REFRESH_USER_LIST" on RxBus when it
        // closes. This needs lp to have been created by showLoadingProgress beforehand.
        if (type == 0 || type == 1 || type == 2) {
            lp.setOnDismissListener(dialog -> {
                RxBus.get().post("REFRESH_USER_LIST");
            });
        }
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
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showProgressLayoutError(Throwable throwable, ProgressLayout.OnRetryListen onRetryListen) {
        showError(throwable, onRetryListen);
    }

    @Override
    public void showProgressLayoutEmpty(String msg, ProgressLayout.OnRetryListen onRetryListen) {
        // An empty or null message uses the base class's default empty view, and a non-empty one
        // shows the given text.
        if (TextUtils.isEmpty(msg))
            showEmpty(onRetryListen);
        else
            showEmpty(msg, onRetryListen);
    }

    @Override
    public void showWarning(String msg) {
        SnackBarUtils.errorShort(recyclerView, msg);
    }

    @Override
    public void showLoadingProgress() {
        // A new non-cancellable dialog is created only when none is showing, so overlapping calls
        // share one dialog.
        if (lp == null || !lp.isShowing()) {
            lp = new LoadingProgress(this);
            lp.setCancellable(false);
            lp.show();
        }
    }

    @Override
    public void loadingProgressDismiss() {
        // Closes the dialog without the completion step that loadingProgressDone uses. Both
        // methods then clear lp, so the next showLoadingProgress builds a fresh dialog.
        if (lp != null && lp.isShowing())
            lp.dismiss();
        lp = null;
    }

    @Override
    public void loadingProgressDone() {
        // Calls done() on the dialog instead of dismiss().
        if (lp != null && lp.isShowing())
            lp.done();
        lp = null;
    }

    @Override
    public void onCompleted() {

    }
}
