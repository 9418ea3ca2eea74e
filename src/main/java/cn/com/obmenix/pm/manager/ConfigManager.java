/*
 * Holds the app's GlobalConf, applies its server settings to a ServerProfile, and tracks
 * gray-release info from the server. getConfigState fetches the config version and, only when the
 * result is 0, pushes the transfer host and port into the selected profile through applyConfig,
 * which then reloads the psg setup. The gray-release query runs either fire-and-forget through
 * checkNewVersion or as an Observable through fetchGrayRelease. Both cache the answer in
 * mGrayRelease, which hasNewVersion, getGrayRelease and markGrayShown read.
 */
package cn.com.obmenix.pm.manager;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.GrayRelease;
import cn.com.obmenix.pm.content.GlobalConf;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.pm.util.PsgManager;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.michaelflisar.rxbus2.RxBus;
import com.yuyh.library.AppUtils;

import org.apache.commons.lang.math.NumberUtils;

import rx.Observable;
import rx.functions.Func1;

public class ConfigManager {

    public GlobalConf globalConf = new GlobalConf(AppUtils.getAppContext());

    public final void applyConfig(GlobalConf globalConf, ServerProfile serverProfile) {
        if (globalConf == null || !globalConf.hasConfigs()) {
            return;
        }

        if (!TextUtils.isEmpty(globalConf.getConfig("transfer_ip")) && !TextUtils.isEmpty(globalConf.getConfig("transfer_port"))) {
            serverProfile.addr.host = globalConf.getConfig("transfer_ip");
            serverProfile.addr.port = Integer.parseInt(globalConf.getConfig("transfer_port"));
        }

        String transferAddress = globalConf.getConfig("transfer_address");
        if (!TextUtils.isEmpty(transferAddress) && transferAddress.contains(":")) {
            String[] sp = transferAddress.split(";");
            AppClient.getInstance().getAttachmentManager().setTransferAddress(transferAddress);
            String[] addr = sp[0].split(":");
            serverProfile.addr.host = addr[0].trim();
            // NumberUtils.toInt yields 0 instead of throwing when the port text is not a number.
            serverProfile.addr.port = NumberUtils.toInt(addr[1].trim());
        }

        // 加载psg配置
        PsgManager.getInstance().initPsg();
    }

    public String getConfigValue(String key) {
        return globalConf == null ? null : globalConf.getConfig(key);
    }

    /**
     * Returns whatever fetchConfigVersion reports; only a 0 result makes the fetched values reach
     * the selected ServerProfile.
     */
    public int getConfigState() {
        int state = globalConf.fetchConfigVersion();

        if (state == 0) {
            applyConfig(globalConf, ServerProfileManager.getInstance().getSelectedProfile());
        }
        return state;
    }

    /** Same as getConfigState: 0 when the config is current (and applied), else the error code. */
    public int checkVersion() {
        return getConfigState();
    }

    /** A company setting from the login answer, kept like the other config values. */
    public void putSetting(String key, String value) {
        setConfigValue(key, value);
    }

    public void setConfigValue(String key, String value) {
        if (globalConf == null) {
            return;
        }
        globalConf.putConfig(key, value);
    }

    /**
     * Runs asynchronously; the result is seen only through mGrayRelease, the dialog and the
     * "tag_new_version" bus event.
     */
    public void checkNewVersion() {
        PmApp.getInstance()
                .getRetrofit()
                .create(PmApi.class)
                .queryGrayReleaseVersion(PmApp.currentUserId(), "android", "7.14.0.03487dd39")
                .compose(Transformers.sTransformer())
                .subscribeOn(CommonExecutor.executorScheduler)
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new RxHttpSubscriber<GrayRelease>() {
                    @Override
                    public boolean toastError() {
                        return false;
                    }

                    @Override
                    public void onNext(GrayRelease grayRelease) {
                        super.onNext(grayRelease);
                        // An answer naming the running build's own fixed version string is ignored
                        // entirely and leaves mGrayRelease unchanged.
                        if (!TextUtils.equals(grayRelease.getVersion(), "7.14.0.03487dd39")) {
                            mGrayRelease = grayRelease;
                            // The dialog appears only for a "true" gray flag, and only until
                            // markGrayShown has stored the "gray_<version>" preference for that
                            // exact version, so a newer version shows it again.
                            if (TextUtils.equals(grayRelease.getGrayFlag(), "true")
                                    && !PrefUtil.getBoolean(AppUtils.getAppContext(), "gray_" + mGrayRelease.getVersion())) {
                                LTDialogActivity.showGrayUpdateInfo(AppUtils.getAppContext());
                            }
                            RxBus.get().withKey("tag_new_version").send(grayRelease.getVersion());
                        }
                    }
                });
    }

    public GrayRelease mGrayRelease;

    /**
     * Unlike checkNewVersion, this caches every answer, including one naming the current version,
     * and leaves any dialog to the subscriber.
     */
    public Observable<GrayRelease> fetchGrayRelease() {
        return PmApp.getInstance()
                .getRetrofit()
                .create(PmApi.class)
                .queryGrayReleaseVersion(PmApp.currentUserId(), "android", "7.14.0.03487dd39")
                .compose(Transformers.sTransformer())
                .map(new Func1<GrayRelease, GrayRelease>() {
                    @Override
                    public GrayRelease call(GrayRelease grayRelease) {
                        mGrayRelease = grayRelease;
                        return grayRelease;
                    }
                })
                .compose(Transformers.switchSchedulers());
    }

    public GrayRelease getGrayRelease() {
        return mGrayRelease;
    }

    /**
     * False until a gray-release answer has been cached; true only when the cached version differs
     * from the fixed current version string.
     */
    public boolean hasNewVersion() {
        boolean hasNewVersion = false;
        if (mGrayRelease != null && !TextUtils.equals(mGrayRelease.getVersion(), "7.14.0.03487dd39")) {
            hasNewVersion = true;
        }
        return hasNewVersion;
    }

    /**
     * Needs a cached mGrayRelease; it records that version so checkNewVersion stops showing its
     * dialog for it.
     */
    public void markGrayShown() {
        PrefUtil.putBoolean(AppUtils.getAppContext(), "gray_" + mGrayRelease.getVersion(), true);
    }
}
