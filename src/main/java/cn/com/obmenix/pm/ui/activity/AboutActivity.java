/*
 * Shows the about screen: the app version, links to the bundled service and privacy pages, and an
 * update check. The version row has two hidden gestures: a long press shows the build time, and a
 * run of clicks reaching ten opens a dialog that switches the TCP and HTTP log flags in
 * preferences. The update row shows a badge when the config manager reports a newer version.
 * Tapping it fetches the latest release, then either toasts that the app is current or offers an
 * update dialog. Subscriptions end on the activity's destroy event.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.GrayRelease;
import cn.com.obmenix.pm.manager.ConfigManager;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.ui.RxComboDetector;
import cn.com.obmenix.pm.util.FinestWebViewUtils;
import cn.com.obmenix.pm.util.LTUtil;
import cn.com.obmenix.pm.util.PrefUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.view.ItemConfigurationView;
import com.huawei.updatesdk.R;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * desc:关于
 */
public class AboutActivity extends ToolbarActivity {

    @BindView(R.id.termTv)
    public AutoLinkTextView termTv;
    @BindView(R.id.item_version)
    public ItemConfigurationView mVersionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492892);
        setTitle(R.string.about);

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        // The version label is the package's version name inserted into a format string resource.
        tvVersion.setText(ResourcesUtil.getString(R.string.system_version_format, PackageUtils.getVersionName(this)));

        findViewById(R.id.version_layout).setOnLongClickListener(v -> {
            // The build time string is looked up by name at runtime, so no compiled reference to
            // it is needed here.
            int resId = getResources().getIdentifier("build_time", "string", getPackageName());
            new MaterialDialog.Builder(this)
                    .title("打包时间")
                    .content(resId)
                    .positiveText("关闭")
                    .show();
            // Returning true consumes the long press.
            return true;
        });

        // 连续点击版本栏10次打开日志调试
        new RxComboDetector.Builder().target(findViewById(R.id.version_layout))
                .build()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(comboCount -> {
                    // Only a count equal to ten opens the dialog; every other count is ignored.
                    if (comboCount == 10) {
                        showLogDebugDialog();
                    }
                });


        findViewById(R.id.api_url_value).setVisibility(View.GONE);
        termTv.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
        // The regex alternation marks each of the two phrases inside the link text as its own
        // clickable span, and the listener tells them apart by the matched text.
        termTv.setCustomRegex("服务协议|隐私政策");
        termTv.setCustomModeColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.primary));
        termTv.enableUnderLine();
        termTv.setAutoLinkText("服务协议及隐私政策");
        termTv.setAutoLinkOnClickListener((autoLinkMode, matchedText, matchStart, matchEnd) -> {
            if (TextUtils.equals("服务协议", matchedText)) {
                FinestWebViewUtils.openWebPageWithMenu("服务协议",
                        "file:///android_asset/lingtalk-service.html",
                        true,
                        false);
            } else if (TextUtils.equals("隐私政策", matchedText)) {
                FinestWebViewUtils.openWebPageWithMenu("隐私政策",
                        "file:///android_asset/lingtalk-privacy.html",
                        true,
                        false);
            }
        });

        ConfigManager cm = ManagerProvider.obtainConfigManager();

        // The badge appears only when a newer version is known; its version label also needs a
        // non-null release.
        if (cm.hasNewVersion()) {
            mVersionView.setRightIcon(2131230837);
            if (cm.getGrayRelease() != null) {
                mVersionView.setTvRightIcon(cm.getGrayRelease().getVersion());
            }
        }

        // Tapping the version item runs the server check below.
        mVersionView.setOnSettingItemClick(() -> checkLatestVersion());
    }


    //检查升级
    private void checkLatestVersion() {
        // The wait dialog opens in onStart and closes in onCompleted. A null release, or one whose
        // version equals the hard-coded current build string, counts as up to date; anything else
        // opens the update dialog.
        ManagerProvider.obtainConfigManager().fetchGrayRelease()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<GrayRelease>() {
                    @Override
                    public void onNext(GrayRelease grayRelease) {
                        super.onNext(grayRelease);
                        if (grayRelease == null) {
                            toastMessage("已经是最新版本");
                        } else if (TextUtils.equals(grayRelease.getVersion(), "7.14.0.03487dd39")) {
                            toastMessage("已经是最新版本");
                        } else {
                            showUpdateDialog();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }
                });
    }

    /**
     * Reads the release from the config manager again and assumes it is non-null. A gray flag of
     * exactly "true" picks the beta wording, and anything else picks the regular wording; both
     * include the version. The dialog cannot be cancelled, so the user must choose: update opens
     * NewUpdateActivity with the version under "ver", and skip calls markGrayShown.
     */
    public final void showUpdateDialog() {
        ConfigManager cm = ManagerProvider.obtainConfigManager();
        String messageContent;
        if (TextUtils.equals(cm.getGrayRelease().getGrayFlag(), "true")) {
            messageContent = String.format("发现新的内测版本（%s），是否现在升级",
                    cm.getGrayRelease().getVersion());
        } else {
            messageContent = String.format("发现新版本（%s），是否现在升级",
                    cm.getGrayRelease().getVersion());
        }

        new MaterialDialog.Builder(this)
                .title(R.string.pm_app_name)
                .content(messageContent)
                .positiveText(R.string.update)
                .onPositive((dialog, which) -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("ver", cm.getGrayRelease().getVersion());
                    LTUtil.startActivity(AboutActivity.this, NewUpdateActivity.class, bundle);
                })
                .negativeText(R.string.skip)
                .cancelable(false)
                .onNegative((dialog, which) -> {
                    cm.markGrayShown();
                })
                .show();

    }


    /**
     * Checks the rows whose flags are already on, index 0 for TCP and 1 for HTTP; with only the
     * HTTP flag on, the preselection is [1].
     */
    public final void showLogDebugDialog() {
        final List<Integer> selectedIndexes = new ArrayList<>();
        if (PrefUtil.getBooleanWithDefault(AppUtils.getAppContext(), "key_tcp_log", false)) {
            selectedIndexes.add(0);
        }

        if (PrefUtil.getBooleanWithDefault(AppUtils.getAppContext(), "key_http_log", false)) {
            selectedIndexes.add(1);
        }

        new MaterialDialog.Builder(this)
                .title("日志调试")
                .items("Tcp日志", "Http日志")
                .cancelable(false)
                .itemsCallbackMultiChoice(selectedIndexes.toArray(new Integer[]{}), (dialog, which, text) -> {
                    // Each checked index turns its flag on and each unchecked one off. An empty
                    // selection turns both flags off.
                    if (which != null && which.length != 0) {
                        // Both flags are cleared before the loop, so the loop only has to switch
                        // on the checked ones.
                        PrefUtil.putBoolean(AppUtils.getAppContext(), "key_tcp_log", false);
                        PrefUtil.putBoolean(AppUtils.getAppContext(), "key_http_log", false);
                        for (Integer i : which) {
                            if (i == 0) {
                                PrefUtil.putBoolean(AppUtils.getAppContext(), "key_tcp_log", true);
                            } else if (i == 1) {
                                PrefUtil.putBoolean(AppUtils.getAppContext(), "key_http_log", true);
                            }
                        }
                    } else {
                        PrefUtil.putBoolean(AppUtils.getAppContext(), "key_tcp_log", false);
                        PrefUtil.putBoolean(AppUtils.getAppContext(), "key_http_log", false);
                    }

                    // The saved flags are applied once both writes are done.
                    LTUtil.applyLogSettings();
                    return false;
                })
                .positiveText("确定")
                .show();

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes whatever RxDisposableManager holds for this activity.
        RxDisposableManager.unsubscribe(this);
    }
}
