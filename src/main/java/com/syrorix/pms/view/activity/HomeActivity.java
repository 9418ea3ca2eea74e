/*
 * Shows the home screen as a three-column grid of module tiles, each with an icon, a name and a
 * count badge, and runs the tile's own click action on tap. On creation the presenter is built
 * first, then the grid, then initData checks the user fields and the host value from
 * AppComponent.extras. If both are present, it sets up the HTTP client with that host and asks the
 * presenter to load tiles for the user. A REFRESH_HOME string posted on RxBus reloads the tiles
 * later.
 */
package com.syrorix.pms.view.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pmsdk.AppComponent;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.model.AppModuleInfo;
import com.syrorix.pms.presenter.compl.pms.LoadHomePresenterCompl;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class HomeActivity extends AppBaseActivity {
    private RecyclerView recyclerView;
    @Override
    public void initData() {
        super.initData();
        // A null deptName becomes an empty string; unlike the three fields checked next, a missing
        // department name does not stop loading.
        if (TextUtils.isEmpty(deptName)) {
            deptName = "";
        }

        // If any of these three fields is missing, setup stops. The dialog cannot be cancelled and
        // its only button finishes the activity, so no load is made without a user.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(deptId)) {
            new AlertDialog.Builder(HomeActivity.this).setNegativeButton("取消", (di, i) -> finish()).setMessage("未获取到用户信息").setCancelable(false).show();
            return;
        }
        String value = AppComponent.extras.get("native://pms");
        // Without the host value this dialog's button only closes the dialog, leaving the screen
        // open with no client set up and nothing loaded.
        if (value == null) {
            new AlertDialog.Builder(HomeActivity.this).setNegativeButton("取消", null).setMessage("未获取到CONTENT_PATH").setCancelable(false).show();
            return;
        }
        // A trailing slash is appended so relative paths go after the last segment; e.g. a value
        // ending in "/pms" becomes "/pms/", while one already ending in "/" is kept as is.
        if (!value.endsWith("/")) {
            value += "/";
        }
        RetrofitClient.getInstance().init(getApplicationContext(), value);
        // The host is stored under "host_addr" in the same slash-terminated form the client
        // received.
        SharedPreferenceUtils.put(HomeActivity.this,"host_addr",value);
        // Loading comes last, after the client has its base address.
        loadDataPresenter.loadData(userId);
    }

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
        }
        int width = outMetrics.widthPixels / 3;

        recyclerView = findViewById(R.id.recyclerView);

        // The adapter is bound to the shared data list. The badge shows only for a count above
        // zero: 3 shows "3", while 0 sets it GONE so it takes no space.
        mAdapter = new CommonRVAdapter<AppModuleInfo>(this, data, R.layout.pms_activity_home_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, AppModuleInfo carousel) {
                if (carousel.getCount() > 0) {
                    holder.setVisibility(R.id.countTv, View.VISIBLE);
                    holder.setText(R.id.countTv, String.valueOf(carousel.getCount()));
                } else {
                    holder.setVisibility(R.id.countTv, View.GONE);
                }
                holder.setImageResource(R.id.imageView, carousel.getIconRes());
                holder.setText(R.id.textView, carousel.getName());
                holder.setOnClickListener(v -> {
                    // A tap that DoubleClickUtils reports as a repeat within 500 ms is dropped, so
                    // the tile's action is not run twice.
                    if (DoubleClickUtils.isDoubleClick(500L)) {
                        return;
                    }
                    carousel.click();
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Leaves a 2 px gap on the right and bottom edge of every tile.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = 2;
                outRect.bottom = 2;
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
    }

    public static final String REFRESH_HOME = "REFRESH_HOME";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before initData runs, since initData ends by calling loadData
        // on it.
        loadDataPresenter = new LoadHomePresenterCompl(HomeActivity.this, this);

        setContentView(R.layout.pms_activity_home_rvview);
        getToolBar().setLogo(R.drawable.pms_ic_logo_gzt);
        setSwipeBackEnable(false);
        setDisplayHomeAsUpEnabled(false);
        setTitle(getString(R.string.pms_gongzuotai));

        // initView runs before initData so the adapter and grid are in place before any load
        // result arrives.
        initView();
        initData();

        // Every String posted on the bus reaches this observer, but only REFRESH_HOME, compared
        // ignoring case, reloads tiles for the current userId. The subscription is registered even
        // when initData stopped early.
        RxBus.get().toObservable(String.class).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // The disposable is handed to markDisposable like the activity's other
                // subscriptions.
                markDisposable(disposable);
            }

            @Override
            public void onNext(String s) {
                if (!REFRESH_HOME.equalsIgnoreCase(s)) {
                    return;
                }
                loadDataPresenter.loadData(userId);
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void showError(String error) {
        // Presenter errors appear as a short snackbar anchored on the grid.
        SnackBarUtils.errorShort(recyclerView, error);
    }
}
