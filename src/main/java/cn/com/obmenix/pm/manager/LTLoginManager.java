/*
 * Holds the signed-in account on one shared instance: phone, password, the server's login info and
 * the user. Account requests go through the app's Retrofit LoginApi, and login2 or loginSync2
 * store the returned login info, the credentials and the login time, which isLoginExpired and
 * buildRequestParams later read. As the SGManager login listener, a result with code 1 writes
 * login info, user and phone to preferences off the calling thread, and getUser reads them back.
 * logout tears down local state at once and runs the network teardown on the common executor;
 * logoutAndClearCache wipes the cache after that teardown completes.
 */
package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.LTLoginInfo;
import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.content.AutoPlaySpeechManager;
import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.content.msg.MsgNotificationHelper;
import cn.com.obmenix.pm.event.LogoutEvent;
import cn.com.obmenix.pm.protocol.LogoutRequest;
import cn.com.obmenix.pm.protocol.PresenceNotification;
import cn.com.obmenix.pm.protocol.ReportOnlineRequest;
import cn.com.obmenix.pm.protocol.api.LoginApi;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.protocol.worker.MsgRecvTimeReporter;
import cn.com.obmenix.pm.util.Base64;
import cn.com.obmenix.pm.util.LTUtil;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.pm.webrtc.RTCManager;

import com.common.http.BaseModel;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.notify.NotifyUtil;
import com.common.util.CommonExecutor;
import com.common.util.GsonUtil;
import com.syrorix.im.component.conference.MultiTalkRoomHelper;
import com.michaelflisar.rxbus2.RxBus;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DeviceUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.HexUtils;
import com.yuyh.library.utils.data.safe.MD5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LTLoginManager implements SGManager.LoginListener {
    public static LTLoginManager instance;
    /**
     * Null before any login and after clearLoginCache; login2, loginSync2 and getUser fill it.
     */
    public LTLoginInfo loginInfo;
    /**
     * Phone and password of the last login attempt; autoLogin, reLogin and loginSync2 resend them,
     * and changePassword sends this phone as the account.
     */
    public String phone;
    public String pwd;
    public LTUser user;
    public long lastLoginTime;

    public static LTLoginManager getInstance() {
        if (instance == null) {
            synchronized (LTLoginManager.class) {
                if (instance == null) {
                    instance = new LTLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Like most request builders here, creates the LoginApi service from the app's Retrofit and
     * passes the call through Transformers.sTransformer and switchSchedulers, so callers only
     * subscribe.
     */
    public Observable<String> registerCompany2(String phone, String smsCode, String companyName, String pwd) {
        return PmApp.getInstance().getRetrofit()
                .create(LoginApi.class)
                .registerCompany(phone, smsCode, companyName, pwd)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * The password goes through LTUtil.encryptPwd before sending, as in register2;
     * registerCompany2, joinCompany2 and changePassword pass theirs unchanged.
     */
    public Observable<NoBodyEntity> setPassword(String phone, String smsCode, String pwd) {
        return PmApp.getInstance().getRetrofit()
                .create(LoginApi.class)
                .setPwd(phone, smsCode, LTUtil.encryptPwd(pwd))
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    public Observable<NoBodyEntity> changePassword(String oldPwd, String newPwd) {
        return PmApp.getInstance().getRetrofit()
                .create(LoginApi.class)
                .changePwd(phone, oldPwd, newPwd)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    public Observable<NoBodyEntity> joinCompany2(String phone, String smsCode, String companyName, String pwd) {
        return PmApp.getInstance().getRetrofit()
                .create(LoginApi.class)
                .joinCompany(phone, smsCode, companyName, pwd)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * Stores phone and password on entry, before any request runs, then sends the password as its
     * hex MD5 with the device id and platform "android". No scheduler switch is applied here; the
     * map step saves the result as loginInfo, copies the credentials into it and stamps
     * lastLoginTime, and that happens only once someone subscribes.
     */
    public Observable<LTLoginInfo> login2(String phone, String pwd) {
        this.phone = phone;
        this.pwd = pwd;
        return PmApp.getInstance().getRetrofit()
                .create(LoginApi.class)
                .login(phone, HexUtils.encodeHexStr(MD5.md5(pwd)), DeviceUtils.getDeviceId(AppUtils.getAppContext()), "android")
                .compose(Transformers.sTransformer())
                .map(new Func1<LTLoginInfo, LTLoginInfo>() {
                    @Override
                    public LTLoginInfo call(LTLoginInfo ltLoginInfo) {
                        loginInfo = ltLoginInfo;
                        loginInfo.setPhone(LTLoginManager.this.phone);
                        loginInfo.setPwd(LTLoginManager.this.pwd);
                        lastLoginTime = System.currentTimeMillis();
                        return loginInfo;
                    }
                });
    }

    /**
     * Blocking form of login2: throws IOException on network failure and returns the raw Retrofit
     * response, so the caller checks the HTTP status and ret code itself.
     */
    public Response<BaseModel<LTLoginInfo>> loginSync2() throws IOException {
        // With no phone in memory, falls back to the credentials held in loginInfo, so loginInfo
        // must already be set, for example loaded by getUser.
        if (StringUtils.isEmpty(phone)) {
            phone = loginInfo.getPhone();
            pwd = loginInfo.getPwd();
        }
        Response<BaseModel<LTLoginInfo>> response = PmApp.getInstance().getRetrofit()
                .create(LoginApi.class)
                .loginSync(phone, HexUtils.encodeHexStr(MD5.md5(pwd)), DeviceUtils.getDeviceId(AppUtils.getAppContext()), "android")
                .execute();

        // Login state changes only on HTTP success with ret 0; any other reply leaves loginInfo
        // and lastLoginTime untouched.
        if (response.isSuccessful()){
            BaseModel<LTLoginInfo> body = response.body();
            if (body.getRet() == 0) {
                loginInfo = body.getResponseData();
                loginInfo.setPhone(phone);
                loginInfo.setPwd(pwd);
                lastLoginTime = System.currentTimeMillis();
            }
        }
        return response;
    }

    public Observable<NoBodyEntity> requestRegisterCode(String phone) {
        return PmApp.getInstance().getRetrofit()
                .create(LoginApi.class)
                .registerSmsCode(phone)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    public Observable<NoBodyEntity> requestPwdSmsCode(String phone) {
        return PmApp.getInstance().getRetrofit()
                .create(LoginApi.class)
                .pwdSmsCode(phone)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    public void clearCachedPhone() {
        phone = null;
        PrefUtil.removeString(AppUtils.getAppContext(), "key_cache_phone");
    }

    /**
     * Forgets login info and user both in memory and in the preferences written by onLoginResult;
     * phone and password stay, so autoLogin can still run.
     */
    public void clearLoginCache() {
        loginInfo = null;
        user = null;
        PrefUtil.removeString(AppUtils.getAppContext(), "key_login_info");
        PrefUtil.removeString(AppUtils.getAppContext(), "key_login_user");
    }

    /**
     * Reduces the reply map to its "status" entry, which is null when the key is absent.
     */
    public Observable<String> getPhoneStatus(String phone) {
        return PmApp.getInstance().getRetrofit()
                .create(LoginApi.class)
                .queryPhoneStatus(phone)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers())
                .map(new Func1<Map<String, String>, String>() {
                    @Override
                    public String call(Map<String, String> stringStringMap) {
                        return stringStringMap.get("status");
                    }
                });
    }

    /**
     * Silent re-login with the remembered credentials: returns at once without a phone, binds the
     * request with bindUntilLogout and turns off the error toast.
     */
    public void autoLogin() {
        if (StringUtils.isEmpty(phone)) return;
        login2(phone, pwd)
                .compose(PmRxLifecycleSubject.<LTLoginInfo>bindUntilLogout())
                .compose(Transformers.<LTLoginInfo>switchSchedulers())
                .subscribe(new RxHttpSubscriber<LTLoginInfo>() {
                    @Override
                    public boolean toastError() {
                        return false;
                    }
                });
    }

    /**
     * Besides the encrypted password, sends the device's manufacturer, model and id and the
     * platform "android".
     */
    public Observable<NoBodyEntity> register2(String phone, String smsCode, String pwd) {
        return PmApp.getInstance().getRetrofit()
                .create(LoginApi.class)
                .register(phone, smsCode, LTUtil.encryptPwd(pwd), DeviceUtils.getManufacturer(), DeviceUtils.getModel(),
                        DeviceUtils.getDeviceId(AppUtils.getAppContext()), "android")
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * The same request as autoLogin, returned for the caller to subscribe to and handle errors;
     * there is no empty-phone check here.
     */
    public Observable<LTLoginInfo> reLogin() {
        return login2(phone, pwd)
                .compose(PmRxLifecycleSubject.<LTLoginInfo>bindUntilLogout())
                .compose(Transformers.<LTLoginInfo>switchSchedulers());
    }

    /**
     * Clearing the cache and calling LTUtil.handleLogout wait for onCompleted, so they run on the
     * main thread only after every step of logout's callable has returned; if a step throws,
     * onError is called instead and neither runs.
     */
    public void logoutAndClearCache() {
        logout().subscribe(new SimpleSubscriber<Boolean>() {
            @Override
            public void onCompleted() {
                clearLoginCache();
                LTUtil.handleLogout(AppUtils.getAppContext());
            }
        });
    }

    /**
     * Steps before the return run at once on the calling thread even if the result is never
     * subscribed: notifications cleared, foreground flags reset, auto speech stopped, the logout
     * signal emitted and the multi-talk room released. The callable runs only on subscription, on
     * the common executor, and delivers true on the main thread.
     */
    public Observable<Boolean> logout() {
        MsgNotificationHelper.getInstance().clearNotifications(AppUtils.getAppContext());
        NotifyUtil.cancelAll();

        PmApp.getInstance().setInForeground(false);
        PmApp.getInstance().setForegroundFlag(false);
        AutoPlaySpeechManager.getInstance().stopAutoPlay();

        PmRxLifecycleSubject.emitLogoutAndReset();
        MultiTalkRoomHelper.release();

        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // System push stays registered when the user chose to keep receiving messages
                // after exiting.
                if (!UserSettingManager.getInstance(AppUtils.getAppContext()).isExitReceiveMsg()) {
                    PmSysPushManager.getInstance().unregisterSysPush();
                }
                AnalysisManager.getInstance().flush();
                LogoutEvent logoutEvent = new LogoutEvent();
                RxBus.get()
                        .withKey("tag_user_logout")
                        .send(logoutEvent);
                String currentUserId = PmApp.currentUserId();
                MsgRecvTimeReporter.getInstance().reportMsgTime2();
                // Socket packets go out in order: online report, RTC bye, presence out, then a
                // logout request with timeout 3 that waits for its reply, all before disconnectAll
                // closes every SG connection with the self-quit reason.
                ReportOnlineRequest reportOnlineRequest = new ReportOnlineRequest(currentUserId, true);
                LTSocketManager.getInstance().sendPacket(reportOnlineRequest);
                RTCManager.getInstance().sendBye();
                PresenceNotification.Out out = new PresenceNotification.Out(false);
                LTSocketManager.getInstance().sendPacket(out);
                LogoutRequest request = new LogoutRequest();
                request.setTimeout(3L);
                LTSocketManager.getInstance().sendRequestAndWait(request);
                SGManager.getInstance().disconnectAll(LTSocketClient.LTDisconnectType.CONNECTION_SELF_QUIT);
                AppClient.getInstance().detach();
                return true;
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor)).observeOn(AndroidSchedulers.mainThread());
    }

    public String getCachedPhone() {
        return PrefUtil.getString2(AppUtils.getAppContext(), "key_cache_phone");
    }

    /**
     * Loads user and login info from preferences only while user is null; a missing or empty entry
     * leaves that field unchanged, so null can still come back. With user already set, loginInfo
     * is not reloaded.
     */
    public LTUser getUser() {
        if (user == null) {
            String userJson = PrefUtil.getString2(AppUtils.getAppContext(), "key_login_user");
            if (!StringUtils.isEmpty(userJson)) {
                user = GsonUtil.fromJson(userJson, LTUser.class);
            }
            String infoJson = PrefUtil.getString2(AppUtils.getAppContext(), "key_login_info");
            if (!StringUtils.isEmpty(infoJson)) {
                loginInfo = GsonUtil.fromJson(infoJson, LTLoginInfo.class);
            }
        }
        return user;
    }

    public void setUser(LTUser user) {
        this.user = user;
    }

    /**
     * No login info counts as expired, and an expire time of zero or less as never expiring.
     * Otherwise it is in seconds: with 3600 the login expires once 3,600,000 ms have passed since
     * lastLoginTime, and with lastLoginTime still zero it reads as expired at once.
     */
    public boolean isLoginExpired() {
        if (loginInfo == null) {
            return true;
        }
        int expire = loginInfo.getExpireTime();
        if (expire <= 0) {
            return false;
        }
        return System.currentTimeMillis() - lastLoginTime >= loginInfo.getExpireTime() * 1000;
    }

    /**
     * Parameters are apiKey, the Base64 user id when a user is known, the millisecond timestamp,
     * and signature, the hex MD5 of apiKey, security key, timestamp and a fixed suffix
     * concatenated in that order. The security key is not put in the map, and without login info
     * the map is empty.
     */
    public Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        if (loginInfo == null) return params;
        String apiKey = loginInfo.getAppId();
        String msk = loginInfo.getSecurityKey();
        long time = System.currentTimeMillis();
        params.put("apiKey", apiKey);
        if (user != null) {
            params.put("uid", Base64.encodeToString(user.getUserId().getBytes()));
        }
        params.put("timestamp", String.valueOf(time));
        String sign = apiKey + msk + time + "<signature-salt>";
        sign = HexUtils.encodeHexStr(MD5.md5(sign));
        params.put("signature", sign);
        return params;
    }

    @Override
    public void onLoginStart() {

    }

    @Override
    public void onLoginResult(SGManager.SGLoginResult loginResult) {
        // Only code 1 persists anything; the preference writes run on the common executor
        // scheduler, away from the thread that delivers the result.
        if (loginResult.getCode() == 1) {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    PrefUtil.putString2(AppUtils.getAppContext(), "key_login_info", GsonUtil.toJson2(loginInfo));
                    PrefUtil.putString2(AppUtils.getAppContext(), "key_login_user", GsonUtil.toJson2(user));
                    PrefUtil.putString2(AppUtils.getAppContext(), "key_cache_phone", phone);
                    return Boolean.TRUE;
                }
            }).subscribeOn(CommonExecutor.executorScheduler)
                    .subscribe(new SimpleSubscriber<Boolean>());
        }
    }

    public LTLoginInfo getLoginInfo() {
        return loginInfo;
    }

    @Override
    public void onLoginCompleted() {

    }

    public String getPhone() {
        return phone;
    }

    public String getPwd() {
        return pwd;
    }
}
