/*
 * Links the device's push token to the server account. init creates the notification channel on
 * Android 8.0 and later, adds a listener to PushTargetManager and only then initialises it. Each
 * token the listener receives is kept in registrationId and passed to registerSysPush while the
 * socket is connected. registerSysPush picks a server push name from the active push target and
 * unregisters when the target has none. It skips the request while the user and token pair that
 * the server already accepted is unchanged. Both requests share the registered field: a successful
 * register records the pair and a successful unregister clears it.
 */
package cn.com.obmenix.pm.manager;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.ui.activity.PmSplashActivity;
import cn.com.obmenix.pm.util.LTUtil;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.syrorix.im.push.PushTargetManager;
import com.syrorix.im.push.model.PushTargetEnum;
import com.syrorix.im.push.model.ReceiverInfo;
import com.yuyh.library.AppUtils;

import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

//系统推送管理类
public class PmSysPushManager {

    private static PmSysPushManager instance;

    /**
     * Creates the single instance on first use. The second null check inside the class lock stops
     * two threads that both saw null from each building an instance.
     */
    public static PmSysPushManager getInstance() {
        if (instance == null) {
            synchronized (PmSysPushManager.class) {
                if (null == instance) {
                    instance = new PmSysPushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the latest token from the push listener and stays null until the first
     * onTokenReceived. registerSysPush sends nothing while it is null.
     */
    private String registrationId;

    /**
     * The user and token the server accepted, set only after it accepts them and cleared only after
     * unregister succeeds. registerSysPush returns at once while they are the current user and
     * token, so a token is sent at most once for a user until an unregister succeeds.
     */
    private AtomicReference<String> registered = new AtomicReference<>();

    /**
     * 初始化
     */
    public void init(Application application) {

        //Android 8.0 及以上创建通知渠道 com.syrorix.im.sdk.push
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                String channelId = "com.syrorix.im.sdk.push";
                String channelName = "即时通讯消息";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.enableLights(true);
                channel.enableVibration(true);
                //指示灯颜色
                channel.setLightColor(Color.GREEN);
                //设定是否需要在应用程序图标右上角展示未读消息的数目
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // The listener is added before PushTargetManager is initialised below, so it is already in
        // place when the first token arrives.
        PushTargetManager.getInstance().addReceiverListener(new PushTargetManager.OnPushReceiverListener() {
            @Override
            public void onTokenReceived(String token) {
                Timber.tag("PmSysPushManager").i("onRegister: " + token);
                registrationId = token;
                // Without a socket connection the token is only stored, so registerSysPush has to
                // be called again later to send it.
                if (PmApp.getInstance().isSocketConnected()) {
                    registerSysPush();
                }
            }
            @Override
            public void onNotificationClicked(ReceiverInfo notificationBean) {
                Timber.tag("PmSysPushManager").i("onOpened:" + notificationBean.toString());
                //打开应用程序
                LTUtil.startActivity(AppUtils.getAppContext(), PmSplashActivity.class);
            }

            // Pass-through messages and arrived notifications are only logged and have no other
            // effect here.
            @Override
            public void onPassThroughMessage(ReceiverInfo receiverInfo) {
                Timber.tag("PmSysPushManager").i("onMessage");
            }

            @Override
            public void onNotificationArrived(ReceiverInfo notificationBean) {
                Timber.tag("PmSysPushManager").i("onNotification");
            }

        });

        // 初始化厂商推送
        PushTargetManager.getInstance().init(application);

    }

    //服务器登记推送token
    public void registerSysPush() {
        // Builds the key for the duplicate check. For example, user "u1" with token "abc" gives
        // "u1:abc". A change of either the user or the token makes it differ from registered,
        // which allows a new request.
        final String registering = PmApp.currentUserId() + ":" + this.registrationId;
        if (registering.equals(registered.get())) {
            return;
        }

        String pushName = null;
        PushTargetEnum pte = PushTargetManager.getInstance().getPushTarget();
        // With no push target yet, nothing is registered and nothing is unregistered.
        if (pte == null) {
            return;
        }

        if (pte == PushTargetEnum.HUAWEI) {
            pushName = "huawei";
        } else if (pte == PushTargetEnum.XIAOMI) {
            pushName = "mi";
        }

        // Only two enum targets map to a server push name. For any other target, any earlier token
        // for the current user is unregistered instead of a new one being registered.
        if (pushName == null) {
            unregisterSysPush();// 解除已注册的三方推送
            return;
        }

        if (null == this.registrationId) {
            // 如果没有拿到registration id, 不登记
            return;
        }

        // Sends the user id, the fixed platform "android", the package name, the push name and the
        // token. registered is left alone until the response arrives.
        PmApp.getInstance().getRetrofit().create(PmApi.class)
                .sysPushRegister(
                        PmApp.currentUserId(),
                        "android",
                        AppUtils.getAppContext().getPackageName(),
                        pushName,
                        this.registrationId)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new RxHttpSubscriber<String>() {
                    // Only a successful response sets what is registered. A failed request leaves
                    // it as it was, so the next call tries again.
                    public void onNext(String data) {
                        super.onNext(data);
                        registered.set(registering);
                    }
                });
    }

    /**
     * Asks the server to drop the current user's push token. On success registered is cleared, so
     * a later registerSysPush for the same user and token sends again.
     */
    public void unregisterSysPush() {
        PmApp.getInstance().getRetrofit().create(PmApi.class)
                .sysPushUnRegister(
                        PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new RxHttpSubscriber<String>() {
                    public void onNext(String data) {
                        super.onNext(data);
                        registered.set(null);
                    }

                    // Overrides toastError to return false for this request only; the register
                    // request keeps RxHttpSubscriber's own toastError.
                    @Override
                    public boolean toastError() {
                        return false;
                    }
                });
    }

}
