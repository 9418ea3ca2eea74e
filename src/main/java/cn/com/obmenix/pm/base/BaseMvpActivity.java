/*
 * Base for presenter-backed activities. It publishes its own lifecycle events into a
 * BehaviorSubject so Rx work can be bound to them, and it applies the stored font scale and binds
 * views after setContentView. It also offers one reusable progress dialog, a watermark added at
 * most once, toasts, and a simple message dialog. Creation-side events are emitted after the super
 * call and teardown-side events before it, so bound subscriptions end before the base class tears
 * down. injectDependencies runs before super.onCreate, and toastMessage relies on the helper
 * created at the end of onCreate.
 */
package cn.com.obmenix.pm.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import butterknife.ButterKnife;

import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.manager.AppClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.util.WaterMarkUtil;
import com.common.view.LoadingProgressDialog;
import com.syrorix.pms.R;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.thefinestartist.utils.preferences.PreferencesUtil;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.toast.ToastUtils;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public abstract class BaseMvpActivity<V extends BaseMvpView, P extends MvpPresenter<V>> extends MvpActivity<V, P> implements BaseMvpView {


    public final String logTag = this.getClass().getSimpleName();
    public LoadingProgressDialog progressDialog;
    public ToastUtils toastUtils;
    public boolean waterMarkShown;
    /**
     * A BehaviorSubject hands its latest event to each new subscriber, so a binding made mid-life
     * sees the current state.
     */
    public final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // Only a stored value above 0.5 replaces the scale; the 0.0 default leaves the system
        // value, and here there is no per-screen opt-out.
        float fontScale = PreferencesUtil.get("sp_fontscale", 0.0F);
        if (fontScale > 0.5)
            configuration.fontScale = fontScale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // RxLifecycle ends the stream at the opposite event: subscribed after RESUME it stops at
        // PAUSE, after START at STOP, after CREATE at DESTROY.
        return RxLifecycleAndroid.bindActivity(this.lifecycleSubject);
    }

    public final Observable<ActivityEvent> lifecycle() {
        return this.lifecycleSubject.asObservable();
    }

    public final <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        // Ends the stream when the given event is emitted, e.g. bindUntilEvent(ActivityEvent.STOP)
        // stops it in onStop.
        return RxLifecycle.bindUntilEvent(this.lifecycleSubject, event);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ButterKnife.bind(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(logTag, "onCreate: ");
        // Runs before super.onCreate so values taken from the intent are in place before the base
        // class setup.
        injectDependencies(getIntent());
        super.onCreate(savedInstanceState);
        this.lifecycleSubject.onNext(ActivityEvent.CREATE);
        toastUtils = new ToastUtils();
    }

    @Override
    public void onDestroy() {
        // Emitted before the dialog is dismissed and before super.onDestroy, so bound streams stop
        // first.
        this.lifecycleSubject.onNext(ActivityEvent.DESTROY);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onResume: ");
        // RESUME is emitted after super.onResume, so a bindToLifecycle call made after this point
        // pairs with PAUSE.
        this.lifecycleSubject.onNext(ActivityEvent.RESUME);
        showWaterMark();

    }

    @Override
    public void onStart() {
        super.onStart();
        this.lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    public void onStop() {
        this.lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * override this to inject dependencies before onCreate
     *
     * @param intent activity's intent
     */
    public void injectDependencies(Intent intent) {
    }

    @Override
    public void dismissProgressBar() {
        // Skipped while finishing; onDestroy still dismisses an open dialog.
        if (isFinishing()) return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgressBar() {
        showProgressBar(R.string.common_loading);
    }

    @Override
    public void showProgressBar(int msgID) {
        // No dialog is created or shown for a finishing activity.
        if (isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = LoadingProgressDialog.create(this);
        }
        progressDialog.setMessage(getString(msgID));
        // If the dialog is already showing, only its message is updated.
        if (progressDialog.isShowing() == false) {
            progressDialog.show();
        }
    }

    public void showProgressBar(String msg) {
        if (isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = LoadingProgressDialog.create(this);
        }
        progressDialog.setMessage(msg);
        if (progressDialog.isShowing() == false) {
            progressDialog.show();
        }
    }

    public boolean showWaterMark() {
        // Added at most once per instance; if the texts are empty, the flag stays false and the
        // next onResume tries again.
        if (UserSettingManager.getInstance(this).isWaterMarkEnabled() && !waterMarkShown) {
            //获取标签
            List<String> wLables = AppClient.getInstance().getPersonDetailManager().getWaterMarkTexts();
            if (CheckUtils.isEmpty(wLables)) {
                return false;
            }
            waterMarkShown = true;
            WaterMarkUtil.addWaterMark(this, wLables);
        }
        return false;
    }

    @Override
    public void toastMessage(int messageID) {
        this.toastUtils.showTextRes(messageID);
    }

    @Override
    public void toastMessage(String value) {
        this.toastUtils.showText(value);
    }

    public void dialogMessage(String msg) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.app_name);
        builder.content(msg);
        builder.positiveText(R.string.pt_ktww_btn_ok);
        builder.show();
    }

    public void dialogMessage(int msgID) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.app_name);
        builder.content(msgID);
        builder.positiveText(R.string.pt_ktww_btn_ok);
        builder.show();
    }

}
