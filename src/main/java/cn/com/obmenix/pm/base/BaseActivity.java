/*
 * Base activity that screens can extend. It applies a user-chosen font scale to every resource
 * lookup, binds annotated views once content is set, keeps one reusable wait dialog, and refreshes
 * the watermark on each resume. It also offers a restart path that relaunches the same class
 * without animation. onCreate fills the shared helpers (screen width, application, fragment
 * manager, toast helper), and the toast methods rely on that having run. On resume, needRestart is
 * checked; the activity then either restarts at once or, when automatic restart is not allowed,
 * asks the user once through a dialog.
 */
package cn.com.obmenix.pm.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.ThemeManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.util.WaterMarkUtil;
import com.common.view.LoadingProgressDialog;
import com.syrorix.pms.R;
import com.thefinestartist.utils.preferences.PreferencesUtil;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.ScreenUtils;
import com.yuyh.library.utils.toast.ToastUtils;

import java.util.List;

public abstract class BaseActivity extends RxAppCompatActivity {

    public final String TAG = this.getClass().getSimpleName();

    /**
     * Static, so every activity built on this class shares it; onResume skips a restart within 500
     * ms of the last one, which keeps the freshly relaunched instance from restarting again.
     */
    private static long previousRestartTime;
    /**
     * Per instance: set when the restart dialog is shown so later resumes do not stack more
     * dialogs; cleared again by restart.
     */
    private boolean restartPrompted;

    /**
     * 初始化页面水印点只做一次
     */
    public boolean mInitWater;

    /**
     * 屏幕宽度
     */
    public int mScreenWidth;

    public PmApp pmApp = null;
    public FragmentManager fragmentManager = null;
    public ToastUtils toastUtils;

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // A stored 0.0 is the default and means no choice; only values above 0.5 are applied, e.g.
        // 1.2 enlarges text by 20 percent while 0.5 itself is ignored.
        float fontScale = PreferencesUtil.get("sp_fontscale", 0.0F);
        if (fontScale > 0.5 && isCanChangeFontScale())
            configuration.fontScale = fontScale;
        // The configuration is pushed back on every call, whether or not the scale changed, so the
        // returned Resources carry it.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * 等待对话框
     */
    private LoadingProgressDialog loadingDialog;

    /**
     * 是否需要动态更改字体大小
     */
    public boolean isCanChangeFontScale() {
        // Subclasses return false to keep the system font scale in getResources.
        return true;
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInput() {
        if ((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
            InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏等待对话框
     */
    public void hideWaitDialog() {
        // A finishing activity is skipped here; onDestroy still dismisses any dialog left open.
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after setContentView, so views are bound only once the layout exists.
        ButterKnife.bind(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        //获取屏幕宽度
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        pmApp = (PmApp) getApplication();
        fragmentManager = getSupportFragmentManager();
        // Must run before any toastMessage call, which uses this helper without a null check.
        toastUtils = new ToastUtils();
    }

    @Override
    public void onDestroy() {
        // Dismissed whether or not the activity is finishing, so the dialog window does not
        // outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        showWaterMark();
        // check if we need to restart
        if (needRestart() && previousRestartTime < (System.currentTimeMillis() - 500)) {
            if (allowAutoRestartOnThemeChange())
                restart();
            else if (!restartPrompted) {
                // Set before the dialog shows, so resuming again while it is up does not open a
                // second one.
                restartPrompted = true;
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.app_name);
                builder.content(R.string.common_confirm_restart);
                builder.positiveText(R.string.common_dialog_confirm);
                builder.negativeText(R.string.common_dialog_cancel);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        restart();
                    }
                });
                builder.show();
            }
        }
    }

    public void restart() {
        Intent intent = new Intent(this, this.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Bundle extras = getRestartIntentExtras();
        if (extras != null)
            intent.putExtras(extras);
        // Zero transitions are set around finish and again before startActivity, so neither the
        // closing nor the opening screen animates.
        overridePendingTransition(0, 0);
        finish();

        // Stamped before the new instance starts, so its onResume sees a recent restart and skips
        // the check.
        previousRestartTime = System.currentTimeMillis();
        restartPrompted = false;
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Null here, so the new instance starts with no extras; subclasses return a Bundle to carry
     * state across the restart.
     */
    public Bundle getRestartIntentExtras() {
        return null;
    }

    /**
     * 需要重启？
     */
    public boolean needRestart() {
        // This version returns false, so onResume restarts only when a subclass overrides it to
        // return true.
        new ThemeManager(this).getThemeStyle();
        return false;
    }

    public boolean allowAutoRestartOnThemeChange() {
        // When false, onResume asks the user with a dialog instead of restarting at once.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 设置页面标题栏
     */
    public void setToolBar(Toolbar toolbar, boolean isDisplayHomeAsUpEnabled, String title) {
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled);
        }
        // The navigation icon routes to onBackPressed, the same path as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setTitle(title);
    }

    /**
     * 弹出等待对话框
     */
    public LoadingProgressDialog showWaitDialog() {
        return showWaitDialog(null);
    }

    /**
     * 弹出等待对话框
     */
    public LoadingProgressDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    /**
     * 弹出等待对话框
     */
    public LoadingProgressDialog showWaitDialog(int resid, DialogInterface.OnCancelListener listener) {
        return showWaitDialog(getString(resid), listener);
    }

    /**
     * 弹出等待对话框
     */
    public LoadingProgressDialog showWaitDialog(String message, DialogInterface.OnCancelListener listener) {
        // One dialog is created and then reused; the cancel listener takes effect only on the call
        // that creates it.
        if (loadingDialog == null) {
            loadingDialog = LoadingProgressDialog.create(this, listener);
        }
        loadingDialog.setMessage(message);
        // A visible dialog only gets its new message, so repeated calls don't reopen it.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        return loadingDialog;
    }


    public LoadingProgressDialog showWaitDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = LoadingProgressDialog.create(this);
        }
        loadingDialog.setMessage(message);

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        return loadingDialog;
    }

    /**
     * 显示页面水印
     */
    public void showWaterMark() {
        // Turning the setting off removes the watermark and clears the flag, so turning it back on
        // adds it again on the next resume.
        if (!UserSettingManager.getInstance(this).isWaterMarkEnabled()) {
            WaterMarkUtil.removeWaterMark(this);
            mInitWater = false;
        } else {
            if (!mInitWater) {
                // 获取标签
                List<String> wLables = AppClient.getInstance().getPersonDetailManager().getWaterMarkTexts();
                // No texts yet: the flag stays false, so the next onResume tries again.
                if (CheckUtils.isEmpty(wLables)) {
                    return;
                }
                // Marked before adding, so later resumes don't add a second layer.
                mInitWater = true;
                WaterMarkUtil.addWaterMark(this, wLables);
            }
        }
    }

    public void toastMessage(int messageID) {
        this.toastUtils.showTextRes(messageID);
    }

    public void toastMessage(String msg) {
        this.toastUtils.showText(msg);
    }

    public void toastMessageLong(String msg) {
        this.toastUtils.showLongToast(msg);
    }

}
