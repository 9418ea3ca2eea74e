/*
 * Base activity for the PMS screens. It wraps each content layout in a frame with a progress,
 * empty and error state helper, and keeps the user, department and permission values in shared
 * preferences. It also manages a single blocking loading dialog. onCreate writes the identity
 * values from AppComponent to preferences and subscribes to RxBus selection events that fill
 * addressTv; initData reads those keys back. subSubscribe runs a Result request off the main
 * thread with the dialog showing. On success it either broadcasts a refresh event and closes the
 * screen, or hands the data to a callback.
 */
package com.syrorix.pms.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.obmenix.pmsdk.AppComponent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.base.view.ProgressLayout;
import com.syrorix.base.view.progress.ProgressLayoutHelper;
import com.syrorix.im.component.MapPoiInfo;
import com.syrorix.net.http.ExceptionHandler;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sa.SaPermission;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Objects;

/**
 * PMS基础类
 */
public abstract class AppBaseActivity extends ToolbarActivity implements
        ILoadDataProgressView, SaPermission {
    /**
     * Stays null until a subclass sets it; addItem and clear do nothing while it is null.
     */
    public CommonRVAdapter mAdapter = null;
    public ArrayList data = new ArrayList();
    public String deptId = "", deptName = "", userId = "", userName = "";
    public String filter = "";
    /**
     * initData never leaves this null, even when the stored JSON is missing or cannot be parsed.
     */
    public ArrayList<String> permissions;
    public ILoadDataPresenter loadDataPresenter = null;
    /**
     * Taken from the "TAG" intent extra in initData and sent as the tag of the refresh event that
     * subSubscribe posts on success; it is null if the extra is absent.
     */
    public String tag = "";
    private LoadingProgress loadingProgress;
    /**
     * Created only in setContentView, for layouts other than base_activity_toolbar. The
     * showProgress, showContent and showProgressLayout* methods dereference it, so they need such
     * a layout to have been set first.
     */
    private ProgressLayoutHelper progressLayoutHelper = null;
    /**
     * Holds the last MapPoiInfo that matched in the RxBus subscription from onCreate.
     */
    public MapPoiInfo pointInfo;
    /**
     * Looked up in setContentView; it is null when the layout has no R.id.address view.
     */
    public TextView addressTv;

    @Override
    public void finish() {
        // Closes the soft keyboard through the toolbar view before the activity goes away.
        KeyBoardUtils.closeKeyboard(this, toolbar);
        super.finish();
    }


    /**
     * Turns a routine type stored in Chinese into the localized resource text; any other value
     * comes back unchanged. A null argument throws NullPointerException, because a switch on a
     * null String does.
     */
    public String getRoutineTypeI18nText(String type) {
        switch (type) {
            case "个人报销":
                return getString(R.string.pms_gerenbaoxiao);
            case "市场核算":
                return getString(R.string.pms_shichanghesuan);
            case "市场财务":
                return getString(R.string.pms_shichangcaiwu);
            case "团队建设":
                return getString(R.string.pms_tuanduijianshe);
            case "学习培训":
                return getString(R.string.pms_xuexipeixun);
            default:
                return type;

        }
    }

    /**
     * Same mapping for contact ways. For example, "电话" returns the pms_phone text, and getZhWay
     * turns that text back into "电话".
     */
    public String getWayI18nText(String way) {
        switch (way) {
            case "电话":
                return getString(R.string.pms_phone);
            case "微信":
                return getString(R.string.pms_weixin);
            case "QQ":
                return getString(R.string.pms_qq);
            case "见面":
                return getString(R.string.pms_jianmian);
            case "邮件":
                return getString(R.string.pms_mail);
            case "企讯通":
                return getString(R.string.pms_qixuntong);
            default:
                return way;
        }
    }

    /**
     * Inverse of getRoutineTypeI18nText: it compares the input with each localized string and
     * returns the Chinese value. Unmatched input, including null, is returned as is, because
     * equals is called on the resource string.
     */
    public String getZhRoutineType(String routineType) {
        if (getString(R.string.pms_shichangcaiwu).equals(routineType)) {
            return "市场财务";
        } else if (getString(R.string.pms_gerenbaoxiao).equals(routineType)) {
            return "个人报销";
        } else if (getString(R.string.pms_shichanghesuan).equals(routineType)) {
            return "市场核算";
        } else if (getString(R.string.pms_tuanduijianshe).equals(routineType)) {
            return "团队建设";
        } else if (getString(R.string.pms_xuexipeixun).equals(routineType)) {
            return "学习培训";
        }
        return routineType;
    }

    /**
     * Inverse of getWayI18nText, with the same pass-through for unmatched or null input.
     */
    public String getZhWay(String way) {
        if (getString(R.string.pms_jianmian).equals(way)) {
            return "见面";
        } else if (getString(R.string.pms_phone).equals(way)) {
            return "电话";
        } else if (getString(R.string.pms_weixin).equals(way)) {
            return "微信";
        } else if (getString(R.string.pms_qq).equals(way)) {
            return "QQ";
        } else if (getString(R.string.pms_qixuntong).equals(way)) {
            return "企讯通";
        } else if (getString(R.string.pms_mail).equals(way)) {
            return "邮件";
        }
        return way;
    }

    @Override
    public void initData() {
        super.initData();
        // These keys are the ones onCreate writes, stored as "" when the source value was null.
        deptId = SharedPreferenceUtils.get(this, "dept_id", "");
        deptName = SharedPreferenceUtils.get(this, "dept_name", "");
        userId = SharedPreferenceUtils.get(this, "user_id", "");
        userName = SharedPreferenceUtils.get(this, "user_name", "");
        // The stored value is expected to be a JSON array of permission strings.
        try {
            permissions = new Gson()
                    .fromJson(SharedPreferenceUtils.get(this, "permissions", ""),
                            new TypeToken<ArrayList<String>>() {
                            }.getType());
        } catch (Exception ignore) {
            // Malformed JSON falls back to an empty list instead of crashing the screen.
            permissions = new ArrayList<>();
        }
        // Parsing can also produce null without throwing, for example for an absent value stored
        // as "", so null is replaced here too.
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        tag = getIntent().getStringExtra("TAG");
    }

    public void loadingProgressDismiss() {
        if (loadingProgress != null) {
            loadingProgress.dismiss();
            loadingProgress = null;
        }
    }

    public void loadingProgressDone() {
        if (loadingProgress != null) {
            loadingProgress.done();
            loadingProgress = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs the permission check again after any result, including the return from the app
        // settings screen that the denial dialog opens with request code 0.
        request();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        // Copies the four AppComponent fields into the identity fields and persists them.
        // Objects.toString stores null as "", so the preferences always hold strings.
        userId = AppComponent.appId;
        userName = AppComponent.appToken;
        deptId = AppComponent.appVersion;
        deptName = AppComponent.appSecret;
        SharedPreferenceUtils.put(this, "user_id", Objects.toString(userId, ""));
        SharedPreferenceUtils.put(this, "user_name", Objects.toString(userName, ""));
        SharedPreferenceUtils.put(this, "dept_id", Objects.toString(deptId, ""));
        SharedPreferenceUtils.put(this, "dept_name", Objects.toString(deptName, ""));
        // The subscription is handed to markDisposable so the base class can dispose of it; events
        // arrive on the main thread.
        RxBus.get().toObservable(RxBusPostInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxBusPostInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(RxBusPostInfo rxBusPostInfo) {
                        // Only events whose tag equals TAG (ignoring case), whose action is
                        // ACTION_SELECT and whose payload is a MapPoiInfo update the address.
                        // addressTv must be non-null at that point.
                        if (TAG.equalsIgnoreCase(rxBusPostInfo.tag)) {
                            if ("ACTION_SELECT".equalsIgnoreCase(rxBusPostInfo.action)) {
                                if (rxBusPostInfo.getData() instanceof MapPoiInfo) {
                                    pointInfo = (MapPoiInfo) rxBusPostInfo.getData();
                                    addressTv.setText(pointInfo.getName());
                                }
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
    }

    /**
     * Asks for the listed runtime permissions in one request, which emits whether all of them were
     * granted. On denial it shows a dialog that leads to the app settings or closes the screen.
     */
    public void request() {
        RxPermissions rxPermission = new RxPermissions(AppBaseActivity.this);

        rxPermission
                .request("android.permission.READ_PHONE_STATE",
                        "android.permission.CAMERA",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_WIFI_STATE",
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.CHANGE_WIFI_STATE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(granted -> {
                    if (!granted) {
                        Dialog dialog = new AlertDialog.Builder(AppBaseActivity.this)
                                .setMessage(getString(R.string.pms_permissions_msg))
                                .setPositiveButton(getString(R.string.pms_setting), (dialog1, which) -> {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 0);
                                })
                                .setNegativeButton(getString(R.string.pms_exit), (dialog12, which) -> finish()).create();
                        // The dialog cannot be dismissed with back or an outside tap, so the user
                        // has to pick settings or exit.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    // Only granted results pass the filter, and the observer ignores them; all
                    // handling of a denial happens in the dialog above.
                    return granted;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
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
    public void setContentView(int layoutResID) {
        // The toolbar base layout is set directly; every other layout is inflated into
        // baseFrameLayout, so the progress helper can swap between content and state views.
        if (R.layout.base_activity_toolbar == layoutResID) {
            super.setContentView(layoutResID);
        } else {
            super.setContentView(R.layout.pms_base_activity_layout);
            FrameLayout frameLayout = findViewById(R.id.baseFrameLayout);
            progressLayoutHelper = new ProgressLayoutHelper(frameLayout);
            getLayoutInflater().inflate(layoutResID, frameLayout);
        }
        // Runs for both branches, so subclasses need not look up the address view themselves.
        addressTv = findViewById(R.id.address);
    }

    /**
     * Dismisses any dialog still held before showing a new one, so at most one reference is kept.
     * The new dialog cannot be cancelled by the user.
     */
    public void showLoadingProgress() {
        if (loadingProgress != null) {
            loadingProgress.dismiss();
            loadingProgress = null;
        }
        loadingProgress = new LoadingProgress(AppBaseActivity.this);
        loadingProgress.setCancellable(false);
        loadingProgress.show();
    }

    @Override
    public void loadDateCommit() {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void showProgress() {
        progressLayoutHelper.showProgress();
    }

    @Override
    public void showContent() {
        progressLayoutHelper.showContent();
    }

    @Override
    public void showProgressLayoutEmpty(ProgressLayout.OnRetryListen onRetryListen) {
        progressLayoutHelper.showEmpty(onRetryListen);
    }

    @Override
    public void showProgressLayoutEmpty(String emptyText,
                                         ProgressLayout.OnRetryListen onRetryListen) {
        progressLayoutHelper.showEmpty(emptyText, onRetryListen);
    }

    @Override
    public void showProgressLayoutError(String error,
                                         ProgressLayout.OnRetryListen onRetryListen) {
        progressLayoutHelper.showError(error, onRetryListen);
    }

    @Override
    public void showProgressLayoutError(Throwable throwable, ProgressLayout.OnRetryListen retryListen) {
        if (TextUtils.isEmpty(throwable.getMessage())) {
            progressLayoutHelper.showError("error", retryListen);
        }
        progressLayoutHelper.showError(throwable, retryListen);
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void addItem(Object item) {
        if (mAdapter != null) {
            mAdapter.add(item);
        }
    }

    @Override
    public void clear() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }

    public interface CallBack {
        void done(String data);
    }

    /**
     * A null callBack means success posts a refresh event and finishes the activity; the id passed
     * on is "".
     */
    public void subSubscribe(Observable<Result> observable, boolean isDelete) {
        subSubscribe(observable, isDelete, null);
    }

    /**
     * Subscribes on an IO thread and delivers on the main thread. The disposable is registered and
     * the loading dialog is shown as soon as the subscription starts. isDelete and id decide what
     * the refresh event carries, and callBack, when present, replaces the broadcast-and-finish
     * step.
     */
    public void subSubscribe(Observable<Result> observable, boolean isDelete, String id, AppBaseActivity.CallBack callBack) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //请求完成后在主线程显示结果
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                        showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        // A null payload becomes "", and anything else becomes its toString(); the
                        // same string goes to getRxBusData or callBack.done.
                        String data = result.getData() == null ? "" : result.getData().toString();
                        // Only ret 200 counts as success; 500 and every other code dismiss the
                        // dialog and show the server message through showError.
                        switch (result.getRet()) {
                            case 200:
                                // The follow-up runs from the dismiss listener of the dialog shown
                                // in onSubscribe. If no dialog is held at this point, the listener
                                // is never attached and neither branch runs.
                                loadingProgressDone((DialogInterface.OnDismissListener) dialog -> {
                                    if (callBack == null) {
                                        // With isDelete true and id "12", the event carries data
                                        // null and delId "12". With isDelete false, it carries
                                        // getRxBusData(data) and delId null.
                                        RxBus.get().post(new RxBusPostInfo().setAction("ACTION_REFRESH").setTag(tag).setData(isDelete ? null : getRxBusData(data)).setDelId(!isDelete ? null : id));
                                        AppBaseActivity.this.finish();
                                    } else {
                                        callBack.done(data);
                                    }
                                });
                                break;
                            case 500:
                            default:
                                loadingProgressDismiss();
                                showError(result.getMsg());
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure with an empty message shows "error"; otherwise
                        // ExceptionHandler turns the exception into the text passed to showError.
                        loadingProgressDismiss();
                        if (TextUtils.isEmpty(e.getMessage())) {
                            showError("error");
                        } else {
                            showError(ExceptionHandler.handle(e));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void subSubscribe(Observable<Result> observable, boolean isDelete, AppBaseActivity.CallBack callBack) {
        subSubscribe(observable, isDelete, "", callBack);
    }

    /**
     * Returns the payload for the refresh event; the base class returns null, so the event carries
     * no data unless a subclass overrides this.
     */
    public Object getRxBusData(String data) {
        return null;
    }

    /**
     * The listener is set before dismiss so that it fires on this dismissal; clearing the
     * reference makes later calls no-ops.
     */
    public void loadingProgressDismiss(DialogInterface.OnDismissListener onDismissListener) {
        if (loadingProgress != null) {
            loadingProgress.setOnDismissListener(onDismissListener);
            loadingProgress.dismiss();
            loadingProgress = null;
        }
    }

    /**
     * Same as the listener version of loadingProgressDismiss, but ends the dialog through done()
     * instead of dismiss().
     */
    public void loadingProgressDone(DialogInterface.OnDismissListener onDismissListener) {
        if (loadingProgress != null) {
            loadingProgress.setOnDismissListener(onDismissListener);
            loadingProgress.done();
            loadingProgress = null;
        }
    }

    /**
     * Shows a new dialog with the given cancellable flag and stores it as the current one.
     */
    public void showLoadingProgress(boolean cancellable) {
        loadingProgress = new LoadingProgress(AppBaseActivity.this);
        loadingProgress.setCancellable(cancellable);
        loadingProgress.show();
    }
}
