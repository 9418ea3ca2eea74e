/*
 * Lists the users for an area id passed in the intent, and returns the tapped user to RxBus
 * listeners before closing. onCreate builds the presenter, then initView sets up a plain
 * RecyclerView with a linear layout and one-pixel dividers, and then initData reads the area id
 * and asks the presenter to load. Results come back through the IProgressView callbacks: clear
 * empties the adapter, and addItem appends one UserInfo at a time. There is no paging or search,
 * so the only request made is the single loadData call.
 */
package com.syrorix.pms.view.activity.pms;

import android.graphics.Color;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.base.activity.ProgressActivity;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.ProgressLayout;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.presenter.api.pms.ISalerPresenter;
import com.syrorix.pms.presenter.compl.pms.SalerPresenterCompl;
import com.syrorix.pms.view.api.pms.IProgressView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SalerListActivity extends ProgressActivity implements IProgressView {


    private RecyclerView recyclerView;

    private CommonRVAdapter<UserInfo> mAdapter = null;
    private List<UserInfo> datas = new ArrayList<>();

    private ISalerPresenter loadDataPresenter = null;
    private String areaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView and initData because initData calls it immediately.
        loadDataPresenter = new SalerPresenterCompl(this, this);
        setContentView(R.layout.pms_activity_base_rvview);
        setDisplayHomeAsUpEnabled(true);
        setSwipeBackEnable(true);
        setTitle(getString(R.string.pms_saler_list));

        initView();
        initData();
    }

    @Override
    public void initData() {

        // getStringExtra returns null when the launching intent has no "areaId", and that null is
        // what gets passed to loadData.
        areaId = getIntent().getStringExtra("areaId");
        showProgress();
        loadDataPresenter.loadData(areaId);
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<UserInfo>(SalerListActivity.this, datas, R.layout.pms_activity_project_list_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, UserInfo info) {
                holder.setText(R.id.textView, info.getName());
                // Taps less than 500 ms apart are dropped. Otherwise the keyboard closes, the
                // UserInfo is posted on RxBus as the selection, and the screen finishes.
                holder.setOnClickListener(v -> {
                    if (DoubleClickUtils.isDoubleClick(500)) {
                        return;
                    }
                    KeyBoardUtils.closeKeyboard(SalerListActivity.this, recyclerView);
                    RxBus.get().post(info);
                    finish();
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 1-unit divider between rows in the given opaque light-grey colour.
        HorizontalDividerItemDecoration divider = new HorizontalDividerItemDecoration.Builder(this)
                .size(1)
                .color(Color.parseColor("#FFDDDDDD"))
                .build();
        recyclerView.addItemDecoration(divider);
    }


    @Override
    public void addItem(Object item) {
        // Items from the presenter must be UserInfo, or this cast throws.
        UserInfo data = (UserInfo) item;

        mAdapter.add(data);
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }


    @Override
    public void onCompleted() {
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
        // String errors are shown through the empty layout, just like showProgressLayoutEmpty.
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
    public void showError(String msg) {
        // Shows the message in a short error snackbar anchored to the list.
        SnackBarUtils.errorShort(recyclerView, msg);
    }


    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }
}
