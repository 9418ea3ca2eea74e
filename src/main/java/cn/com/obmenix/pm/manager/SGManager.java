/*
 * Drives the login to the server as a singleton, running the work on its own HandlerThread so
 * requests are handled one at a time. requestLogin packs the user and the kick and dialog flags
 * into a Message. The handler checks the kick and login flags, runs loadConfig (version check) and
 * then loginSync (HTTP login, account checks, socket login on each candidate server). On success
 * it starts the dependent managers and jobs; on failure it may disconnect and show a dialog.
 * Listeners get start, result and completion on the main thread. loginSgFlag and kickFlag are
 * shared across threads, and the socket disconnect callback clears the login flag and may queue a
 * relogin.
 */
package cn.com.obmenix.pm.manager;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.UpdateHelper;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.LTLoginInfo;
import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.event.LoginEvent;
import cn.com.obmenix.pm.job.PmCoreJob;
import cn.com.obmenix.pm.job.PmLoginExcJob;
import cn.com.obmenix.pm.job.PmMsgCmdJob;
import cn.com.obmenix.pm.protocol.LoginRequest;
import cn.com.obmenix.pm.protocol.LoginResponse;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.coretcp.LTIMClientListener;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;
import cn.com.obmenix.pm.ui.activity.QRCodeLoginActivity;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.pm.util.PsgManager;
import cn.com.obmenix.util.NetworkUtils;

import com.common.http.BaseModel;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class SGManager implements LTIMClientListener {

    /**
     * Set only after the whole success sequence in the handler; cleared by disconnectAll and
     * onClientDisconnected.
     */
    private final AtomicBoolean loginSgFlag = new AtomicBoolean(false);
    /**
     * While true, every queued login message is dropped by the handler; only setKickFlag changes
     * it.
     */
    private final AtomicBoolean kickFlag = new AtomicBoolean(false);
    private final Handler loginHandler;
    private final HandlerThread loginThread;
    private HashMap<String, String> sessionHeaders = new HashMap<>();
    private HashMap<String, String> sessionParams = new HashMap<>();
    /**
     * Services map from the socket login response, replaced whole on each successful login and
     * handed out by getSessionData as the same object.
     */
    private HashMap<String, HashMap<String, HashMap<String, String>>> sessionData = new HashMap<>();
    /**
     * Shared by all callers and guarded by lock; addLoginListener refuses duplicates.
     */
    private static final List<LoginListener> loginListeners = new ArrayList<>();
    private static final Object lock = new Object();
    private static SGManager instance;

    public static SGManager getInstance() {
        if (instance != null) return instance;
        synchronized (SGManager.class) {
            if (instance == null) {
                instance = new SGManager();
            }
        }
        return instance;
    }

    public static void addLoginListener(LoginListener listener) {
        synchronized (lock) {
            if (!loginListeners.contains(listener)) {
                loginListeners.add(listener);
            }
        }
    }

    public static void removeLoginListener(LoginListener listener) {
        synchronized (lock) {
            loginListeners.remove(listener);
        }
    }

    /**
     * Copies under the lock so notification can go through listeners while others add or remove.
     */
    private List<LoginListener> getLoginListeners() {
        synchronized (lock) {
            return new CopyOnWriteArrayList<>(loginListeners);
        }
    }


    {
        // Runs when the singleton is built: registers for socket events and adds LTLoginManager as
        // the first login listener.
        LTSocketManager.getInstance().addClientListener(this);
        addLoginListener(LTLoginManager.getInstance());
        loginThread = new HandlerThread("SGLoginThread") {
            @Override
            protected void onLooperPrepared() {
                super.onLooperPrepared();
            }
        };
        // 登录相关操作在单独的线程中执行
        loginThread.start();
        // getLooper on a started HandlerThread waits until its looper exists, so the thread must
        // be started first.
        loginHandler = new Handler(loginThread.getLooper(), new LoginHandlerCallBack());
    }

    /**
     * Runs on SGLoginThread; a request queued while another runs finds isLoginSG true if that one
     * succeeded and then only reports completion.
     */
    private class LoginHandlerCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Timber.tag("SGManager").d("loginSG handleMessage");
            LTUser user = (LTUser) msg.obj;
            // Unpacks the flags that requestLogin encoded as 1 or 0.
            boolean kick = msg.arg1 == 1;
            boolean showDialog = msg.arg2 == 1;
            // 被踢后，阻止自动relogin
            if (kickFlag.get()) {
                Timber.tag("SGManager").d("loginSG mKickFlag return");
                return true;
            }
            // already login
            if (isLoginSG()) {
                Timber.tag("SGManager").d("loginSG isLoginSG return");
                // Already logged in: listeners get completion only, without start or result.
                notifyLoginCompleted();
                return true;
            }

            Timber.tag("SGManager").d("loginSG start");
            notifyLoginStart();

            Timber.tag("SGManager").d("loginSG start attach");
            AppClient.getInstance().attach(user.getUserId());
            Timber.tag("SGManager").d("loginSG end attach");

            // Code 1 from loadConfig means go on; any other code skips loginSync and is reported
            // as it is.
            SGLoginResult sgLoginResult = loadConfig();
            if (sgLoginResult.getCode() == 1) {
                sgLoginResult = loginSync(user, kick, showDialog);
            }

            if (sgLoginResult.getCode() == 1) {
                // After a successful login the conversation, sync, attachment, message, push, job,
                // network and subscription parts are started in this order; the login flag is set
                // partway through, before the LoginEvent is sent.
                AppClient.getInstance().getChatConversationManager().onLoginSuccess();
                AppClient.getInstance().getSyncAndOfflineMsgManager().loadOfflineAndSync();
                ChatAttachmentManager.resumeTransfers();
                AppClient.getInstance().getMessageManager().onLoginSuccess();
                PmApp.getInstance().setForegroundFlag(true);
                PmSysPushManager.getInstance().registerSysPush();
                setLoginSgFlag(true);
                RxBus.get().withKey("tag_login_sg").send(new LoginEvent());
                PmCoreJob.scheduleHeartBeat();
                PmLoginExcJob.initAfterLoginAsync();
                PmMsgCmdJob.scheduleMsgCmd();
                AppClient.getInstance().getLTNetworkManager().startMonitoring();
                requestQrSession();
                AppClient.getInstance().getLTSubscriptionManager().onLoginSuccess();
            } else if (sgLoginResult.getCode() == 5 || sgLoginResult.getCode() == 8) {
                disconnectAll(LTSocketClient.LTDisconnectType.CONNECTION_SELF_QUIT);
            } else if (!showDialog) {
                disconnectAll(LTSocketClient.LTDisconnectType.CONNECTION_SELF_QUIT);
            }
            // Dialogs appear only for codes 8, 5, 16 and 17 and only with showDialog; other codes
            // reach listeners only through onLoginResult.
            if (showDialog) {
                if (sgLoginResult.getCode() == 8) {  // 密码已过期
                    LTDialogActivity.showPwdChange(AppUtils.getAppContext());
                } else if (sgLoginResult.getCode() == 5) { // 版本不匹配
                    LTDialogActivity.showUpdateInfo(AppUtils.getAppContext(), false);
                } else if (sgLoginResult.getCode() == 16) { // 用户已被删除
                    LTDialogActivity.showUserDelete(AppUtils.getAppContext());
                } else if (sgLoginResult.getCode() == 17) {  // 用户已被冻结
                    LTDialogActivity.showUserFrozen(AppUtils.getAppContext());
                }
            }
            notifyLoginResult(sgLoginResult);
            notifyLoginCompleted();
            return true;
        }
    }


    /**
     * May be called from any thread; without a stored user nothing is queued and listeners hear
     * nothing.
     */
    public void requestLogin(boolean kick, boolean showDialog) {
        LTUser user = LTLoginManager.getInstance().getUser();
        if (user == null) {
            Timber.tag("SGManager").d("loginSG user is null");
            return;
        }

        PmApp.getInstance().setLoginUserId(user.getUserId());

        Message message = Message.obtain();
        message.obj = user;
        message.arg1 = kick ? 1 : 0;
        message.arg2 = showDialog ? 1 : 0;
        if (loginHandler != null) {
            Timber.tag("SGManager").d("loginSG send message to handler");
            loginHandler.sendMessage(message);
        }
    }

    public HashMap<String, HashMap<String, HashMap<String, String>>> getSessionData() {
        return sessionData;
    }

    private void notifyLoginCompleted() {
        // Emits each listener from the snapshot with observeOn the main thread, so callbacks run
        // there even though this is called on the login thread.
        Observable<LoginListener> currentListeners = Observable.from(getLoginListeners());

        currentListeners.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<LoginListener>() {
                    @Override
                    public void onNext(LoginListener listener) {
                        super.onNext(listener);
                        listener.onLoginCompleted();
                    }
                });
    }

    private void notifyLoginResult(SGLoginResult sgLoginResult) {
        Observable<LoginListener> currentListeners = Observable.from(getLoginListeners());

        currentListeners.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<LoginListener>() {
                    @Override
                    public void onNext(LoginListener listener) {
                        super.onNext(listener);
                        listener.onLoginResult(sgLoginResult);
                    }
                });
    }

    private void notifyLoginStart() {
        Observable<LoginListener> currentListeners = Observable.from(getLoginListeners());

        currentListeners.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<LoginListener>() {
                    @Override
                    public void onNext(LoginListener listener) {
                        super.onNext(listener);
                        listener.onLoginStart();
                    }
                });
    }

    /**
     * Returns code 1 to continue, 3 with a message for any nonzero version check result, or 5 for
     * an app version mismatch that is not skipped.
     */
    private SGLoginResult loadConfig() {
        Timber.tag("SGManager").d("loginSG loadConfig");

        final SGLoginResult result = new SGLoginResult(1);

        final int version = ManagerProvider.obtainConfigManager().checkVersion();
        // 检查版本号
        if (251012 == version) {
            result.setCode(3);
            result.setMessage(ResourcesUtil.getString(R.string.error_version_check_major_update));
            return result;
        }
        if (251013 == version) {
            result.setCode(3);
            result.setMessage(ResourcesUtil.getString(R.string.error_version_check_major_update));
            return result;
        }
        if (version == -2) {
            result.setCode(3);
            result.setMessage(ResourcesUtil.getString(R.string.error_version_check_internal));
            return result;
        }
        if (version == -3) {
            result.setCode(3);
            result.setMessage(ResourcesUtil.getString(R.string.error_version_check_mac));
            return result;
        }
        if (version == -4) {
            result.setCode(3);
            result.setMessage(ResourcesUtil.getString(R.string.error_version_check_mac_notunique));
            return result;
        }

        // The explicit values above only choose a message; any other nonzero value gets the
        // unknown message, and 0 goes on to the app version check.
        if (version != 0) {
            result.setCode(3);
            result.setMessage(ResourcesUtil.getString(R.string.error_version_check_unknown));
            return result;
        }

        // Code 5 (no message set) when the version mismatches and either isMajorMinorMismatch is
        // true or no skip pref is stored for the configured pm_version.
        if (UpdateHelper.isVersionMismatch()) { // 是否和应用版本一致
            if (UpdateHelper.isMajorMinorMismatch() ||
                    !PrefUtil.getBooleanWithDefault(AppUtils.getAppContext(), "SKIP_" + PmApp.getInstance().getConfig("pm_version"), false)) {
                result.setCode(5);
            }
        }

        return result;
    }

    /**
     * Blocks the login thread. Codes: 1 success, 11 HTTP failure, 13 and 14 device checks, 16 user
     * missing or deleted, 17 frozen, 18 company expired, and 7, 8 or 6 from the socket login.
     */
    private SGLoginResult loginSync(LTUser user, boolean kick, boolean showDialog) {
        SGLoginResult result = new SGLoginResult(1);

        LTLoginInfo info;

        try {
            Timber.tag("SGManager").d("loginSync web start");
            Response<BaseModel<LTLoginInfo>> response = LTLoginManager.getInstance().loginSync2();
            Timber.tag("SGManager").d("loginSync web end");

            // A non-2xx HTTP status gives code 11 with a generic message.
            if (!response.isSuccessful()) {
                result.setCode(11);
                result.setMessage("登录失败");
                return result;
            }

            BaseModel<LTLoginInfo> ltLoginInfo = response.body();
            if (ltLoginInfo.getRet() != 0) {
                result.setCode(11);
                result.setMessage(ltLoginInfo.getMsg());
                return result;
            }

            info = ltLoginInfo.getResponseData();
        } catch (IOException e) {
            e.printStackTrace();
            result.setCode(11);
            // IOException also gives code 11, with the message chosen by the exception type.
            if (e instanceof SocketTimeoutException) {
                result.setMessage("登录超时");
            } else if (e instanceof ConnectException) {
                result.setMessage("登录失败，请检查网络");
            } else {
                result.setMessage("登录失败");
            }
            return result;
        }

        // test_accounts is a comma-separated phone list; for example "111,222" with info phone
        // "222" sets skipValidate, which only turns off the device checks.
        String testAccounts = PmApp.getInstance().getConfig("test_accounts");
        boolean skipValidate = false;

        if (!StringUtils.isEmpty(testAccounts)) {
            String[] users = testAccounts.split(",");
            Timber.tag("SGManager").i("users: " + Arrays.toString(users));
            for (String phone : users) {
                if (TextUtils.equals(phone, info.getPhone())) {
                    skipValidate = true;
                    break;
                }
            }
        }
        // 设备信息校验
        if (TextUtils.equals("1", PmApp.getInstance().getConfig("device_validate_enabled"))
                && !skipValidate && !showDialog) {
            if (info.getUnknownDevice() == 1) {
                result.setCode(13);
                result.setPhone(info.getPhone());
                result.setMessage(ResourcesUtil.getString(R.string.unknowndevice_hint));
                return result;
            }
            if (info.getOutOfDateDevice() == 1) {
                result.setCode(14);
                result.setPhone(info.getPhone());
                result.setMessage(ResourcesUtil.getString(R.string.outofdatedevice_hint));
                return result;
            }
        }
        // 检查用户信息
        LTUser matchedUser = null;
        // A user id missing from the returned list gives code 16, the same as a deleted user.
        for (LTUser user1 : info.getUsers()) {
            if (TextUtils.equals(user1.getUserId(), user.getUserId())) {
                matchedUser = user1;
                break;
            }

        }

        if (null == matchedUser) {
            result.setCode(16);
            result.setMessage(ResourcesUtil.getString(R.string.userdelete_hint));
            return result;
        }

        result.setUserId(user.getUserId());

        // 检查用户是否已被删除
        if (matchedUser.getUserState() == 1) {
            result.setCode(16);
            result.setMessage(ResourcesUtil.getString(R.string.userdelete_hint));
            return result;
        }
        // 检查用户是否已被冻结
        if (matchedUser.getUserState() == 2) { // 0 : normal  1 : deleted  2 : frozen
            result.setCode(17);
            result.setMessage(ResourcesUtil.getString(R.string.userfrozen_hint));
            return result;
        }
        // 检查单位是否过期
        if (matchedUser.getCompany().isExpired()) { // 企业过期
            result.setCode(18);
            result.setPhone(info.getPhone());
            result.setMessage(ResourcesUtil.getString(R.string.notsigned_hint));
            return result;
        }

        // The stored user is replaced, and company settings are copied into the config manager,
        // before any socket connection.
        LTLoginManager.getInstance().setUser(matchedUser);
        // populate settings
        if (matchedUser.getCompany() != null) {
            for (LTUser.CompanyInfo.SettingBean setting : matchedUser.getCompany().getSettingList()) {
                Timber.tag("SGManager").d("KEY: %s, VALUE: %s", setting.getKey(), setting.getValue());
                ManagerProvider.obtainConfigManager().putSetting(setting.getKey(), setting.getValue());
            }
        }

        // Servers are tried in list order; a failed connect, a null response or error "10022"
        // moves to the next, and any other response returns.
        List<PsgManager.Psg> psgs = PsgManager.getInstance().getPsgs();

        if (psgs != null) {
            for (PsgManager.Psg psg : psgs) {
                Timber.tag("SGManager").d("newPsg ip: %s, port: %s", psg.ip, psg.port);
                if (LTSocketManager.getInstance().connect(psg.ip, NumberUtils.parseInt(psg.port, 0), TextUtils.equals(PmApp.getInstance().getConfig("ssl"), "1"), PmApp.getInstance().getConfig("ssl_protocol"))) {
                    PsgManager.getInstance().setCurrentConnectPsg(psg.ip, psg.port);
                    String pwd = LTLoginManager.getInstance().getLoginInfo().getPwd();
                    // send loginCmd
                    LoginRequest request = new LoginRequest(user.getUserId(), pwd, String.valueOf(kick), TextUtils.equals("1", PmApp.getInstance().getConfig("login_load_balance")), PmApp.getInstance().getConfig("biz_type"));
                    LoginResponse response = (LoginResponse) LTSocketManager.getInstance().sendRequestAndWait(request);
                    if (response == null) continue;

                    if (response.isFailed()) {
                        String errCode = response.getErrorCode();
                        if ("10022".equals(errCode)) {
                            continue;
                        }
                        if ("20014".equals(errCode)) {
                            result.setCode(7);
                            return result;
                        }
                        if ("20001".equals(errCode)) {
                            // Error "20001" maps to code 8 with the password-expired message,
                            // which the handler turns into a disconnect and a password-change
                            // dialog.
                            result.setCode(8);
                            result.setMessage(ResourcesUtil.getString(R.string.login_failed_pwd_expire));
                            return result;
                        }
                        result.setCode(6);
                        result.setMessage(String.format("%s(%s)", response.getErrorMessage(), errCode));
                        return result;
                    } else {
                        // On success the three session maps are replaced and this server is marked
                        // as the main one.
                        this.sessionHeaders = response.getModules();
                        this.sessionParams = response.getParameters();
                        this.sessionData = response.getServices();
                        PmApp.getInstance().setLoginUserId(user.getUserId());
                        PsgManager.getInstance().setCurrentToMain();
                        return result;
                    }
                }
            }
        }

        // Reached when the server list is null or empty, or every server was skipped; gives code 6
        // with a network error message.
        result.setCode(6);
        result.setMessage(ResourcesUtil.getString(R.string.login_failed_network_error));
        Timber.tag("SGManager").d("end connectServer() result: %s", result.getMessage());
        return result;
    }

    private void requestQrSession() {
        // After login, fetches a session id; when it is not empty, QRCodeLoginActivity is started
        // through a one-shot PendingIntent whose fill-in intent repeats the extra. Errors are not
        // toasted.
        PmApp.getInstance().getRetrofit().create(PmApi.class).qrcodeSession(PmApp.currentUserId()).compose(Transformers.sTransformer()).compose(Transformers.switchSchedulers()).subscribe(new RxHttpSubscriber<Map<String, String>>() {
            @Override
            public void onNext(Map<String, String> stringStringMap) {
                super.onNext(stringStringMap);
                if (stringStringMap == null)
                    return;
                String session = stringStringMap.get("sessionId");
                if (!StringUtils.isEmpty(session)) {
                    Intent i = new ActivityBuilder(QRCodeLoginActivity.class).set("extra_session_id", session).buildIntent();
                    PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getAppContext(), 0, i, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        Intent fill = new Intent();
                        fill.putExtra("extra_session_id", session);
                        pendingIntent.send(AppUtils.getAppContext(), 0, fill);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean toastError() {
                return false;
            }
        });
    }

    public void disconnectAll(final LTSocketClient.LTDisconnectType type) {
        // The login flag is cleared first, then presence, attachments, network monitoring and
        // heartbeat are stopped before the socket closes with the given type.
        setLoginSgFlag(false);
        AppClient.getInstance().getPresenceManage().unsubscribeAll();
        AppClient.getInstance().getAttachmentManager().stopAll();
        AppClient.getInstance().getLTNetworkManager().stopMonitoring();
        PmCoreJob.cancelHeartBeat();
        LTSocketManager.getInstance().closeSocket(type);
    }

    public boolean isLoginSG() {
        return loginSgFlag.get();
    }

    public void setKickFlag(boolean flag) {
        kickFlag.set(flag);
    }

    public void setLoginSgFlag(boolean flag) {
        loginSgFlag.set(flag);
    }


    @Override
    public void onClientConnected() {
        Timber.tag("SGManager").d("onClientConnected ");
    }

    @Override
    public void onClientDisconnected(final LTSocketClient.LTDisconnectType type) {
        Timber.tag("SGManager").d("onClientDisconnected " + type.name());

        AppClient.getInstance().getPresenceManage().unsubscribeAll();
        AppClient.getInstance().getAttachmentManager().stopAll();

        // Kick or self-quit stops work without relogin. Any other type while logged in queues a
        // relogin if mobile or Wi-Fi is connected; for example, a drop on Wi-Fi clears the flag
        // and calls requestLogin(true, true).
        if (type == LTSocketClient.LTDisconnectType.CONNECTION_KICK || type == LTSocketClient.LTDisconnectType.CONNECTION_SELF_QUIT) {
            setLoginSgFlag(false);
            AppClient.getInstance().getLTNetworkManager().stopMonitoring();
            PmCoreJob.cancelHeartBeat();
            return;
        }
        if (isLoginSG()) {  // maybe network disconnect
            setLoginSgFlag(false);

            if (NetworkUtils.isMobileConnected(AppUtils.getAppContext()) || NetworkUtils.isWifiConnected(AppUtils.getAppContext())) {
                relogin();
            }
            return;
        }

        setLoginSgFlag(false);
    }

    public void relogin() {
        requestLogin(true, true);
    }

    /**
     * Outcome of one login attempt; code 1 means success, and the other codes are set by
     * loadConfig and loginSync.
     */
    public static class SGLoginResult {
        private int code;
        private String message;
        private String phone;
        private String userId;

        public SGLoginResult(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public String getUserId() {
            return phone;
        }

        public int getCode() {
            return code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Called on the main thread, in listener registration order.
     */
    public interface LoginListener {
        void onLoginResult(SGLoginResult result);

        void onLoginCompleted();

        void onLoginStart();
    }
}
