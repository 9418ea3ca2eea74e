/*
 * Performs the session setup that follows a successful login. initAfterLogin sends presence,
 * time-sync and config requests over LTSocketManager. Listeners store the replies in TimeHelper
 * and in the black-list and do-not-disturb managers. It then starts the contact, discussion,
 * detail, module, organisation, version, group, secret-message and conversation refreshes through
 * AppClient and ManagerProvider. initAfterLoginAsync moves that whole sequence onto
 * CommonExecutor.executorScheduler, and runLoginInit is the plain entry point both paths use.
 * Static AppComponent fields are filled as a side effect, two of them only when the user-detail
 * reply arrives.
 */
package cn.com.obmenix.pm.job;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.manager.NewExtensionManager;
import cn.com.obmenix.pm.protocol.ConfigRequest;
import cn.com.obmenix.pm.protocol.ConfigResponse;
import cn.com.obmenix.pm.protocol.PresenceNotification;
import cn.com.obmenix.pm.protocol.TimesyncRequest;
import cn.com.obmenix.pm.protocol.TimesyncResponse;
import cn.com.obmenix.pm.protocol.coretcp.LTIMPacketListener;
import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;
import cn.com.obmenix.pmsdk.AppComponent;
import cn.com.obmenix.util.TimeHelper;

import com.common.http.RxHttpSubscriber;
import com.common.util.CommonExecutor;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * 用于登录成功后的操作
 */
public class PmLoginExcJob {

    /**
     * Runs the post-login steps in a fixed order on the calling thread: announce presence, sync
     * time, sync roster and discussions, fetch configs, then refresh user detail, workbench
     * modules, organisation, gray release, groups, secret-message states and conversations.
     */
    public static void initAfterLogin(){
        // Presence is announced first, before any sync request is queued on the same socket.
        final PresenceNotification.Out out = new PresenceNotification.Out(
                true);
        LTSocketManager.getInstance().sendPacket(out);
        AppClient.getInstance()
                .getPresenceManage()
                .subscribeSelfPresence();
        // appId and appToken take the current user id and login user name here, so they hold the
        // logged-in identity before the detail reply fills appVersion and appSecret.
        AppComponent.appId = PmApp.currentUserId();
        AppComponent.appToken = PmApp.getInstance()
                .getLoginUserName();
        TimesyncRequest timesyncRequest = new TimesyncRequest();
        LTSocketManager.getInstance().sendPacketWithListener(timesyncRequest, new LTIMPacketListener.LTIMSimplePacketListener() {
            @Override public void onRequestComplete(
                    LTRequestPacket request,
                    LTResponsePacket response) {
                super.onRequestComplete(request, response);
                final TimesyncResponse timesyncResponse = (TimesyncResponse) response;
                // t stays 0 unless getTo() is non-empty and digits only; for example "12345" leads
                // to setServerTime(12345), while "" or "12a" leaves the server time unchanged
                // because of the t > 0 check.
                long t = 0;
                if (!TextUtils.isEmpty(timesyncResponse.getTo())
                        && TextUtils.isDigitsOnly(timesyncResponse.getTo())) {
                    t = Long.parseLong(timesyncResponse.getTo());
                }
                if (t > 0) {
                    TimeHelper.getInstance()
                            .setServerTime(t);
                }
            }
        });
        // This runs in line right after the time-sync request is sent, not inside its listener, so
        // it does not wait for the time-sync reply.
        TimeHelper.getInstance()
                .setTimeOffset(TimeHelper.getInstance()
                        .getCurrentTime());

        AppClient.getInstance()
                .getMyContactsManager()
                .startSync();
        AppClient.getInstance()
                .getNewDiscussManager()
                .syncAllDiscuss2();
        // Config type 2 (conf2) is the black list; type 3 below (conf3) the do-not-disturb list.
        // Both listeners cast the response to ConfigResponse.
        final ConfigRequest clientConfig = new ConfigRequest(
                2, "get");
        LTSocketManager.getInstance().sendPacketWithListener(clientConfig, new LTIMPacketListener.LTIMSimplePacketListener() {
            @Override public void onRequestComplete(
                    LTRequestPacket request,
                    LTResponsePacket response) {
                super.onRequestComplete(request, response);
                final ConfigResponse configResponse = (ConfigResponse) response;
                AppClient.getInstance()
                        .getNewBlackListManager()
                        .replaceBlackList(configResponse.getValue());
            }
        });
        final ConfigRequest contactsConfig = new ConfigRequest(
                3, "get");
        LTSocketManager.getInstance().sendPacketWithListener(contactsConfig, new LTIMPacketListener.LTIMSimplePacketListener() {
            @Override public void onRequestComplete(
                    LTRequestPacket request,
                    LTResponsePacket response) {
                super.onRequestComplete(request, response);
                final ConfigResponse configResponse = (ConfigResponse) response;
                AppClient.getInstance()
                        .getDndManager()
                        .replaceDndList(configResponse.getValue());
            }
        });

        NewExtensionManager.getInstance()
                .reset();

        /**
         * 获取用户详细信息
         */
        AppClient.getInstance()
                .getPersonDetailManager()
                .getDetail(PmApp.currentUserId())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new RxHttpSubscriber<PersonDetailEntity>() {
                    // Runs only if the detail request emits before the bindUntilLogout binding
                    // ends it. appVersion and appSecret take the department id and department
                    // strings, and the user object is updated only when LTLoginManager holds one.
                    @Override public void onNext(PersonDetailEntity entity) {
                        super.onNext(entity);
                        final LTUser user = LTLoginManager.getInstance()
                                .getUser();
                        AppComponent.appVersion = entity.getDepartIdAsString();
                        AppComponent.appSecret = entity.getDepartAsString();
                        if (user != null) user.setDetailEntity(entity);
                    }
                });

        AppClient.getInstance()
                .getModuleManager()
                .refreshModules();

        AppClient.getInstance()
                .getNewOsManager()
                .loadRootDepartments();

        ManagerProvider.getInstance()
                .getConfigManager()
                .checkNewVersion();

        AppClient.getInstance()
                .getNewGroupManager()
                .syncAllGroups();

        AppClient.getInstance()
                .getFireMsgManager()
                .syncAll();

        AppClient.getInstance()
                .getChatConversationManager()
                .refreshConversations();
        // ManagerProvider.init() is the final step, after every refresh above has been started.
        ManagerProvider.getInstance()
                .init();
    }

    /**
     * synchronized covers only building and subscribing the chain; initAfterLogin itself runs
     * later on CommonExecutor.executorScheduler through subscribeOn, so two quick calls can both
     * run it. The Boolean result is dropped by the empty subscribe().
     */
    public static synchronized void initAfterLoginAsync() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                runLoginInit();
                return true;
            }
        })
                .subscribeOn(CommonExecutor.executorScheduler)
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe();
    }

    /**
     * Synchronous entry point that runs initAfterLogin on the caller's thread; the async path
     * calls it inside its Callable.
     */
    public static void runLoginInit() {
        PmLoginExcJob.initAfterLogin();
    }
}
