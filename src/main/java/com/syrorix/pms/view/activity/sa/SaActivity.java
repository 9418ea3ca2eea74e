/*
 * Builds a home screen that checks its launch extras (user id and name, server ip, port and
 * content path), points the shared Retrofit client at the resulting base URL, and then posts a
 * login request. On a 200 result whose user data lists the admin, sa or ro permission, the module
 * grid is filled once through initModel; most other outcomes show an empty progress layout whose
 * retry runs login again. A non-empty Authorization response header is kept in token, and a client
 * from getClient then sends it on later Retrofit calls. A missing extra opens a non-cancelable
 * error dialog whose button finishes the activity through onClick.
 */
package com.syrorix.pms.view.activity.sa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.view.ProgressLayout;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.model.AppModuleInfo;
import com.syrorix.pms.core.model.LoginInfo;
import com.syrorix.pms.core.model.TestUserInfo;
import com.syrorix.pms.core.util.DialogUtil;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SaActivity extends AppBaseActivity implements DialogUtil.OnClickListener {
    private RecyclerView recyclerView;

    /**
     * Set from the login callback thread and read by the getClient interceptor each time a request
     * runs, so a client built earlier still picks up the current value.
     */
    private String token = "";

    /**
     * Guards initModel so that a repeated successful login, for example after a retry, does not
     * add the nine module tiles a second time.
     */
    private boolean modelAdded = false;

    /**
     * Builds the client handed to RetrofitClient after login: the interceptor copies each outgoing
     * request, prints its URL and adds the Bearer header from the current token field; read and
     * connect timeouts are 30 seconds each, with retry on connection failure.
     */
    private OkHttpClient getClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Attach the login token to every request
        builder.addInterceptor(chain -> {
            Request.Builder builder1 = chain.request().newBuilder();
            System.out.println(chain.request().url());
            if (token != null) {
                builder1.addHeader("Authorization", "Bearer " + token);
            }
            return chain.proceed(builder1.build());
        });
        builder.retryOnConnectionFailure(true);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        return builder.build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_activity_home_rvview);
        getToolBar().setLogo(R.drawable.sa_ic_logo);
        setSwipeBackEnable(false);
        setDisplayHomeAsUpEnabled(false);
        setTitle(getString(R.string.pms_sa_module_name));
        // initView has to run before initData because login's success path calls initModel, which
        // adds items to the mAdapter created in initView.
        initView();
        initData();
    }

    @Override
    public void initData() {
        super.initData();
        // userId is an inherited field; login later sends it as the login user name.
        userId = getIntent().getStringExtra("user_id");
        String userName = getIntent().getStringExtra("user_name");
        // Each check below ends initialisation with its own dialog, so a missing user is reported
        // before a missing ip, port or content path.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
            DialogUtil.create(SaActivity.this)
                    .setTitle("ERROR", DialogUtil.DialogTitleType.ERROR)
                    .setMessage("未获取到用户信息")
                    .setButton1("关闭", SaActivity.this)
                    .setCancelable(false)
                    .show();
            return;
        }
        String ip = getIntent().getStringExtra("ip");
        // -1 is the fallback when the extra is absent, and the check below treats it as the
        // missing-port marker.
        int port = getIntent().getIntExtra("port", -1);
        String content_path = getIntent().getStringExtra("content_path");
        if (TextUtils.isEmpty(ip)) {
            DialogUtil.create(SaActivity.this)
                    .setTitle("ERROR", DialogUtil.DialogTitleType.ERROR)
                    .setMessage("未获取到IP")
                    .setButton1("关闭", SaActivity.this)
                    .setCancelable(false)
                    .show();
            return;
        }
        if (port == -1) {
            DialogUtil.create(SaActivity.this)
                    .setTitle("ERROR", DialogUtil.DialogTitleType.ERROR)
                    .setMessage("未获取到PORT")
                    .setButton1("关闭", SaActivity.this)
                    .setCancelable(false)
                    .show();
            return;
        }
        if (TextUtils.isEmpty(content_path)) {
            DialogUtil.create(SaActivity.this)
                    .setTitle("ERROR", DialogUtil.DialogTitleType.ERROR)
                    .setMessage("未获取到CONTENT_PATH")
                    .setButton1("关闭", SaActivity.this)
                    .setCancelable(false)
                    .show();
            return;
        }
        RetrofitClient.getInstance().init(getApplicationContext(), String.format(Locale.CHINA,"http://%s:%d/%s/", ip, port, content_path));
        // Persists the launch values under the same keys as the extras; deptId is an inherited
        // field stored as it is.
        SharedPreferenceUtils.put(SaActivity.this, "user_id", userId);
        SharedPreferenceUtils.put(SaActivity.this, "user_name", userName);
        SharedPreferenceUtils.put(SaActivity.this, "dept_id", deptId);
        SharedPreferenceUtils.put(SaActivity.this, "ip", ip);
        SharedPreferenceUtils.put(SaActivity.this, "port", port);
        SharedPreferenceUtils.put(SaActivity.this, "content_path", content_path);
        login(ip, port, content_path);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);

        // Each tile hides the linear layout and shows the constraint layout; a click runs the
        // item's own click action.
        mAdapter = new CommonRVAdapter<AppModuleInfo>(this, data, R.layout.pms_activity_sa_home_item) {

            @Override
            public void convert(int position, CommonRVViewHolder holder, final AppModuleInfo item) {
                holder.setVisibility(R.id.linearLayout, View.GONE);
                holder.setVisibility(R.id.constraintLayout, View.VISIBLE);
                // The badge shows only for a positive count; zero or a negative count hides it.
                if (item.getCount() > 0) {
                    holder.setVisibility(R.id.countTv, View.VISIBLE);
                    holder.setText(R.id.countTv, String.valueOf(item.getCount()));
                } else {
                    holder.setVisibility(R.id.countTv, View.GONE);
                }
                holder.setImageResource(R.id.imageView, item.getIconRes());
                holder.setText(R.id.textView, item.getName());
                holder.setOnClickListener(view -> item.click());
            }
        };
        recyclerView.setAdapter(mAdapter);
        // Three columns, so the nine modules added in initModel fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    public void showError(String error) {
        // Errors are reported as a short snackbar anchored to the grid.
        SnackBarUtils.errorShort(recyclerView, error);
    }

    private void initModel() {
        if (modelAdded) {
            return;
        }
        modelAdded = true;
        // Tiles appear in the order they are added here, three per row: visits, operation and
        // routine first, then customers, cooperating companies and partners, then contacts,
        // projects and the work log.
        mAdapter.add(new AppModuleInfo().setIconRes(R.drawable.sa_icon_sczs).setName(getString(R.string.pms_visits)).setClick(() -> AppModuleInfo.startActivity(SaActivity.this, VisitsActivity.class)));
        mAdapter.add(new AppModuleInfo().setIconRes(R.drawable.sa_icon_xmyz).setName(getString(R.string.pms_operation)).setClick(() -> AppModuleInfo.startActivity(SaActivity.this, OperationActivity.class)));
        mAdapter.add(new AppModuleInfo().setIconRes(R.drawable.sa_icon_scgz).setName(getString(R.string.pms_routine)).setClick(() -> AppModuleInfo.startActivity(SaActivity.this, RoutineActivity.class)));
        mAdapter.add(new AppModuleInfo().setIconRes(R.drawable.pms_icon_kh).setName(getString(R.string.pms_customer)).setClick(() -> AppModuleInfo.startActivity(SaActivity.this, CustomerListActivity.class)));
        mAdapter.add(new AppModuleInfo().setIconRes(R.drawable.pms_icon_hzf).setName(getString(R.string.pms_hezuogongsi)).setClick(() -> AppModuleInfo.startActivity(SaActivity.this, CooperatorListActivity.class)));
        mAdapter.add(new AppModuleInfo().setIconRes(R.drawable.pms_icon_hzhb).setName(getString(R.string.pms_hezuogeren)).setClick(() -> AppModuleInfo.startActivity(SaActivity.this, PartnerListActivity.class)));
        mAdapter.add(new AppModuleInfo().setIconRes(R.drawable.pms_icon_txl).setName(getString(R.string.pms_contacts)).setClick(() -> AppModuleInfo.startActivity(SaActivity.this, ContactsListActivity.class)));
        mAdapter.add(new AppModuleInfo().setIconRes(R.drawable.pms_icon_xm).setName(getString(R.string.pms_project)).setClick(() -> AppModuleInfo.startActivity(SaActivity.this, ProjectListActivity.class)));
        mAdapter.add(new AppModuleInfo().setIconRes(R.drawable.pms_icon_gzjl).setName(getString(R.string.pms_work_log)).setClick(() -> AppModuleInfo.startActivity(SaActivity.this, SaLogActivity.class)));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick() {
        // Serves as the button listener for every error dialog in initData, so closing one ends
        // the activity.
        finish();
    }

    /**
     * Posts the Gson-encoded LoginInfo to the base path plus login, using a new default
     * OkHttpClient that sends no Authorization header. The callbacks run off the UI thread, so
     * each UI change goes through runOnUiThread.
     */
    private void login(String ip, int port, String content_path) {
        showProgress();
        OkHttpClient okHttpClient = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        LoginInfo loginInfo = new LoginInfo().setUserName(userId).setPassword("888888");
        RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(loginInfo));
        Request request = new Request.Builder().url(String.format(Locale.CHINA,"http://%s:%d/%s/login", ip, port, content_path)).post(requestBody).build();
        Call call = okHttpClient.newCall(request);
        // Retry reuses the same ip, port and path, so a retried login can reach initModel again,
        // and modelAdded stops the duplicate tiles.
        ProgressLayout.OnRetryListen onRetryListen = () -> {
            login(ip, port, content_path);
        };
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> showProgressLayoutEmpty(getString(R.string.pms_wuquanshiyong), onRetryListen));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // With a null body the result checks are skipped, and only the header token
                    // below decides what is shown.
                    if (response.body() != null) {
                        String responseStr = response.body().string();
                        Result result = new Gson().fromJson(responseStr, Result.class);
                        // Only ret 200 continues. The data is serialised back to JSON and parsed
                        // again to turn it into a TestUserInfo.
                        if (result.getRet() == 200) {
                            if (result.getData() != null) {
                                TestUserInfo testUserInfo = new Gson().fromJson(new Gson().toJson(result.getData()), TestUserInfo.class);
                                if (testUserInfo.getPermissions() != null && testUserInfo.getPermissions().size() > 0) {
                                    // The whole permission list is stored as a JSON array string,
                                    // even when none of the accepted roles is present.
                                    SharedPreferenceUtils.put(SaActivity.this, "permissions", new Gson().toJson(testUserInfo.getPermissions()));
                                    // Any one of the three roles is enough to fill the grid.
                                    if (testUserInfo.getPermissions().contains("admin")
                                            || testUserInfo.getPermissions().contains("sa")
                                            || testUserInfo.getPermissions().contains("ro")) {
                                        // This branch and the empty-layout branches beside it all
                                        // go on to the token step below; only a ret other than 200
                                        // returns early.
                                        runOnUiThread(() -> initModel());
                                    } else {
                                        runOnUiThread(() -> showProgressLayoutEmpty(getString(R.string.pms_wuquanshiyong), onRetryListen));
                                    }
                                } else {
                                    runOnUiThread(() -> showProgressLayoutEmpty(getString(R.string.pms_wuquanshiyong), onRetryListen));
                                }
                            } else {
                                runOnUiThread(() -> showProgressLayoutEmpty(getString(R.string.pms_wuquanshiyong), onRetryListen));
                            }
                        } else {
                            runOnUiThread(() -> showProgressLayoutEmpty(getString(R.string.pms_wuquanshiyong), onRetryListen));
                            return;
                        }
                    }
                    //获取登录返回的token，header中
                    token = response.header("Authorization", "");
                    // The header defaults to empty when absent. A non-empty value installs the
                    // getClient client and re-inits Retrofit with the same base URL, so later
                    // calls carry the token.
                    if (!TextUtils.isEmpty(SaActivity.this.token)) {
                        RetrofitClient.getInstance().setClient(
                                SaActivity.this.getClient()
                        );
                        RetrofitClient.getInstance().init(SaActivity.this.getApplicationContext(),
                                String.format(Locale.CHINA, "http://%s:%d/%s/", ip, port, content_path));
                        runOnUiThread(() -> showContent());
                    } else {
                        runOnUiThread(() -> showProgressLayoutEmpty(getString(R.string.pms_wuquanshiyong), onRetryListen));
                    }
                } catch (Exception e) {
                    // Any failure while reading or parsing the response, such as a malformed body,
                    // ends in the same empty layout with retry.
                    runOnUiThread(() -> showProgressLayoutEmpty(getString(R.string.pms_wuquanshiyong), onRetryListen));
                }
            }
        });
    }
}
