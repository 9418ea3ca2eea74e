/*
 * Shows the modules of one project, passed in as the "data" extra, and lets the user pick one.
 * onCreate builds the presenter first, then initView sets up the list and add button, then
 * initData checks the project and asks MyModuleListPresenterCompl to load. The presenter reports
 * back through the IModuleView callbacks such as clear, addItem and the progress-layout methods.
 * Tapping a row posts that ModuleInfo on RxBus and closes the screen, and a "REFRESH_MODULE_LIST"
 * string on RxBus reloads the list for the same project and user. The add button opens
 * AddModuleActivity with a new module bound to this project.
 */
package com.syrorix.pms.view.activity.pms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrorix.base.activity.ProgressActivity;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.ProgressLayout;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.ModuleInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.presenter.api.pms.ILoadDataPresenter;
import com.syrorix.pms.presenter.compl.pms.MyModuleListPresenterCompl;
import com.syrorix.pms.view.api.pms.IModuleView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MyModuleListActivity extends ProgressActivity
        implements View.OnClickListener, IModuleView {

    /**
     * Row adapter built over datas; addItem and clear change rows through it, not through the
     * list.
     */
    private CommonRVAdapter<ModuleInfo> mAdapter = null;
    private List<ModuleInfo> datas = new ArrayList<>();
    private RecyclerView recyclerView;
    private FloatingActionButton fab;

    /**
     * Set once in initData from the intent; the add button and the RxBus reload both reuse it.
     */
    private ProjectInfo projectInfo = null;
    private String userId = null;

    private ILoadDataPresenter loadDataPresenter = null;

    @Override
    public void initData() {
        // The caller must put a serializable ProjectInfo under "data". Without one, or with an
        // empty id, the screen closes at once, because loading and the add button both need the
        // project id.
        projectInfo = (ProjectInfo) getIntent().getSerializableExtra("data");
        if (projectInfo == null || TextUtils.isEmpty(projectInfo.getId())) {
            finish();
            return;
        }
        // Falls back to "" when no user id is stored; the value is passed unchanged to every load.
        userId = SharedPreferenceUtils.get(this, "user_id", "");

        // Starts the first load, which relies on onCreate having created the presenter first.
        loadDataPresenter.loadData(projectInfo, userId);

        // only project managers may add modules
        if (projectInfo.getRoles().contains("PM")) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        // Binds each ModuleInfo: the name, then a yyyy-MM-dd date that prefers modify time over
        // create time, then the modifier's name or else the creator's. When both choices in a pair
        // are null or empty, that field is not set in this call.
        mAdapter = new CommonRVAdapter<ModuleInfo>(this, datas, R.layout.pms_activity_module_list_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, final ModuleInfo item) {
                holder.setText(R.id.textView, item.getName());
                if (item.getModifyTime() != null) {
                    holder.setText(R.id.textView1, android.text.format.DateFormat.format("yyyy-MM-dd", item.getModifyTime()));
                } else if (item.getCreateTime() != null) {
                    holder.setText(R.id.textView1, android.text.format.DateFormat.format("yyyy-MM-dd", item.getCreateTime()));
                }
                if (!TextUtils.isEmpty(item.getModifyByName())) {
                    holder.setText(R.id.textView2, item.getModifyByName());
                } else if (!TextUtils.isEmpty(item.getCreateByName())) {
                    holder.setText(R.id.textView2, item.getCreateByName());
                }
                // A row tap works as a selection. A repeat tap reported by isDoubleClick(500) is
                // dropped. Otherwise the keyboard is closed, the chosen module is posted on RxBus
                // for any subscriber of ModuleInfo events, and the screen finishes.
                holder.setOnClickListener(v -> {
                    if (DoubleClickUtils.isDoubleClick(500)) {
                        return;
                    }
                    KeyBoardUtils.closeKeyboard(MyModuleListActivity.this, recyclerView);
                    RxBus.get().post(item);
                    finish();
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Draws a light grey divider, one unit tall, between rows.
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(this)
                .size(1).color(Color.parseColor("#FFDDDDDD")).build();
        recyclerView.addItemDecoration(decoration);

    }

    @Override
    public void onClick(View v) {
        if (DoubleClickUtils.isDoubleClick(500)) {
            return;
        }
        if (v.getId() == R.id.fab) {
            // The new ModuleInfo carries only the project id. AddModuleActivity receives it under
            // the same "data" key this screen reads.
            ModuleInfo item = new ModuleInfo();
            item.setProjectId(projectInfo.getId());
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("data", item);
            Intent intent = new Intent();
            intent.setClass(this, AddModuleActivity.class);
            intent.putExtras(bundle2);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The presenter must exist before initData, which calls loadData on it.
        loadDataPresenter = new MyModuleListPresenterCompl(MyModuleListActivity.this, MyModuleListActivity.this);
        setContentView(R.layout.pms_activity_base_rvview);
        setDisplayHomeAsUpEnabled(true);
        setSwipeBackEnable(true);
        setTitle(getString(R.string.pms_module_list));

        initView();
        initData();

        // Listens for String events on RxBus. Only "REFRESH_MODULE_LIST", compared without regard
        // to case, reloads with the stored project and user id; every other string is ignored.
        RxBus.get().toObservable(String.class)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        if (!"REFRESH_MODULE_LIST".equalsIgnoreCase(s)) {
                            return;
                        }
                        loadDataPresenter.loadData(projectInfo, userId);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Hands the subscription to markDisposable, the same hook the view
                        // interface exposes.
                        markDisposable(d);
                    }
                });

    }

    @Override
    public void showProgressLayoutEmpty(String msg, ProgressLayout.OnRetryListen listen) {
        // A null or empty message falls back to the default empty view; otherwise the message is
        // shown with the retry listener.
        if (TextUtils.isEmpty(msg)) {
            showEmpty(listen);
        } else {
            showEmpty(msg, listen);
        }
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
        // The presenter must pass ModuleInfo objects; anything else fails the cast.
        mAdapter.add((ModuleInfo) o);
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
    public void onCompleted() {

    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showError(String errorMsg) {
        // An error message is shown as a short snackbar anchored on the list.
        SnackBarUtils.errorShort(recyclerView, errorMsg);
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

}
