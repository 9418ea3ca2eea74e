/*
 * Performs the app's one-time startup wiring in a single run() pass. It initialises the image
 * viewer, file downloader, job manager, notifications, crash handler and loading-page defaults. It
 * also subscribes two RxBus handlers that turn conference events into a local notification or
 * outgoing notices, and maps socket notification types to their worker objects. It then installs
 * the shared HTTP client and exposes startFlutterRoute through AppComponent.bridge. Most steps
 * register global state in singletons, so this task is meant to run once.
 */
package cn.com.obmenix.pm.task;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.job.PmJobCreator;
import cn.com.obmenix.pm.manager.PMNotificationManager;
import cn.com.obmenix.pm.manager.PmSysPushManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.service.MessageService;
import cn.com.obmenix.pm.ui.activity.PmFlutterActivity;
import cn.com.obmenix.pm.ui.activity.PmSplashActivity;
import cn.com.obmenix.pm.ui.nineavatar.NineAvatarManager;
import cn.com.obmenix.pm.ui.nineavatar.NineSingleBitmapLoader;
import cn.com.obmenix.pm.util.GlideUtil;
import com.syrorix.pms.core.api.HttpLogInterceptor;
import cn.com.obmenix.pm.util.LTUtil;
import cn.com.obmenix.pm.worker.LTEventNoticeWorker;
import cn.com.obmenix.pm.worker.LTKickWorker;
import cn.com.obmenix.pm.worker.LTMessageWitdrawWorker;
import cn.com.obmenix.pm.worker.LTNewMessageWorker;
import cn.com.obmenix.pm.worker.LTPresenceWorker;
import cn.com.obmenix.pm.worker.LTRTCWorker;
import cn.com.obmenix.pm.worker.LTReceiptMsgWorker;
import cn.com.obmenix.pm.worker.LTReloginWorker;
import cn.com.obmenix.pm.worker.LTTipMessageWorker;
import cn.com.obmenix.pmsdk.AppComponent;
import cn.com.obmenix.util.MyLog;

import com.bumptech.glide.Glide;
import com.common.grandlynn.function.worker.task.Task;
import com.common.notify.NotifyUtil;
import com.evernote.android.job.JobManager;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.syrorix.im.component.conference.MultiTalkRoomHelper;
import com.syrorix.im.component.conference.MultiTalkUserPhotoLoader;
import com.syrorix.im.component.conference.activity.MultiTalkRoomActivity;
import com.syrorix.im.component.webrtc.PeerConnectionManager;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.pms.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.services.ForegroundServiceConfig;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.AppUtils;
import com.yuyh.library.CustomActivityOnCrash;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import io.reactivex.functions.Consumer;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class InitTask extends Task {
    /**
     * Opens PmFlutterActivity on a fresh engine each call, passing entryPoint and route as string
     * extras; it is the target installed into AppComponent.bridge.
     */
    public static void startFlutterRoute(
            Context context,
            String entryPoint,
            String route
    ) {
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as the
        // application context.
        context.startActivity(
                PmFlutterActivity
                        .withNewEngine()
                        .build(context)
                        .putExtra("entryPoint", entryPoint)
                        .putExtra("route", route)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void run() {
        Timber.tag("InitTask").i("run");

        // BigImageViewer needs its Glide loader set before any big-image view is shown, so this
        // comes first.
        BigImageViewer.initialize(GlideImageLoader.with(AppUtils.getAppContext()));
        initFileDownloader();

        MyLog.setEnabled(false);
        // 添加任务创建
        JobManager.create(AppUtils.getAppContext()).addJobCreator(new PmJobCreator());
        //初始化系统通知栏管家
        PMNotificationManager.init(AppUtils.getAppContext());

        // Installed on the application context, so the crash handler covers every activity started
        // afterwards.
        CustomActivityOnCrash.install(AppUtils.getAppContext());
        Timber.tag("InitTask").i("JobManager.create");
        //LoadingLayout 全局配置
        LoadingLayout.getConfig()
                .setErrorText(ResourcesUtil.getString(R.string.lt_network_loading_fail))
                .setEmptyText(ResourcesUtil.getString(R.string.lt_network_null_data))
                .setReloadButtonText(ResourcesUtil.getString(R.string.lt_network_loading_retry))
                .setAllTipTextColor(R.color.darkgrey)
                .setAllPageBackgroundColor(R.color.white)
                .setAllTipTextSize(14);


        MultiTalkRoomHelper.setMultiTalkUserPhotoLoader(new MultiTalkUserPhotoLoader() {
            @Override
            public void displayUserPhoto(ImageView imageView, String userName) {
                // Conference screens get user photos through this callback, so they load avatars
                // the same way as the rest of the app.
                GlideUtil.loadUserPhoto(userName, imageView);
            }
        });

        //MoveToBack
        RxBusBuilder
                .create(String.class) // <- put your message class to receive
                .withBound(this)
                .withKey("tag_room_move_to_back") // <- an optional tag can be given
                .withMode(RxBusMode.Main) // <- choose the subscriber thread
                .subscribe(new Consumer<String>() {
                    // Runs on the main thread for each "tag_room_move_to_back" event; the event
                    // string becomes the notification text.
                    @Override
                    public void accept(String s) {
                        Intent intent = new Intent(AppUtils.getAppContext(), MultiTalkRoomActivity.class);
                        // The extra marks that the room activity was reopened from the
                        // notification rather than launched fresh.
                        intent.putExtra("extra_from_notification", true);
                        // SINGLE_TOP with CLEAR_TOP brings back an existing room activity instead
                        // of stacking a second one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Request code 788 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
                        // every event, refreshing its extras instead of creating a new one.
                        PendingIntent pendingIntent = PendingIntent.getActivity(NotifyUtil.context, 788, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // The same id, 7788, is passed every time.
                        PMNotificationManager.showNotification(s, ResourcesUtil.getString(R.string.local_notification_title), pendingIntent, 7788);
                    }
                });

        //发送群消息通知
        RxBusBuilder
                .create(String.class) // <- put your message class to receive
                .withBound(this)
                .withKey("tag_room_user_send_msg") // <- an optional tag can be given
                .withMode(RxBusMode.Background) // <- choose the subscriber thread
                .subscribe(new Consumer<String>() {
                    // Runs on a background thread. It expects JSON with a "users" array of objects
                    // that each carry "userId", plus optional chatId, chatType, room, subject and
                    // action, where action defaults to "create".
                    @Override
                    public void accept(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // A missing "users" array, or an entry without "userId", throws
                            // JSONException, so no notice is sent for that event.
                            JSONArray array = object.getJSONArray("users");
                            String chatId = object.optString("chatId", null);
                            String chatUser = object.optString("chatType", null);
                            String action = object.optString("action", "create");
                            String subject = object.optString("subject", null);
                            StringBuilder users = new StringBuilder();
                            // Joins the ids with commas and no trailing separator, e.g.
                            // [{"userId":"a"},{"userId":"b"}] gives "a,b".
                            for (int i = 0; i < array.length(); i++) {
                                users.append(array.getJSONObject(i).getString("userId"));
                                if (i != array.length() - 1) {
                                    users.append(",");
                                }
                            }
                            // The group branch is taken only when chatId and chatType are both
                            // present and chatType is not the user type; it sends one notice to
                            // that chat.
                            if (!StringUtils.isEmpty(chatId) && !StringUtils.isEmpty(chatUser) && !TextUtils.equals(Contact.Type.user.toString(), chatUser)) {
                                MessageService.sendMucNotice(subject, Contact.create(chatId, Contact.Type.fromText(chatUser)), object.optString("room"), users.toString(), action);
                            } else {
                                //单聊
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    if (!TextUtils.equals(obj.getString("userId"), PmApp.currentUserId())) {
                                        MessageService.sendMucNotice(subject, Contact.create(obj.getString("userId"),
                                                Contact.Type.user), object.optString("room"), users.toString(), action);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        //初始化系统推送模块
        PmSysPushManager.getInstance().init(PmApp.getInstance());

        // Supplies single bitmaps for the nine-grid avatar.
        NineAvatarManager.getInstance().init(AppUtils.getAppContext(), new NineSingleBitmapLoader() {
            @Override
            public Bitmap loadBitmap(String url) {
                try {
                    // submit(100, 100).get() blocks the calling thread until Glide has a 100x100
                    // bitmap.
                    return Glide.with(AppUtils.getAppContext())
                            .asBitmap()
                            .load(url)
                            .submit(100, 100)
                            .get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
                // Returned after a load failure or interruption; the stack trace is only printed.
                return null;
            }
        });

        // One instance serves all types 30 to 40, so any state it keeps is shared across those
        // types.
        LTRTCWorker mRTCWorder = new LTRTCWorker();
        // Each call binds a socket notification type number to the worker that handles packets of
        // that type.
        LTSocketManager.getInstance().registerNotificationWorker(23, new LTEventNoticeWorker());
        LTSocketManager.getInstance().registerNotificationWorker(0, new LTKickWorker());
        LTSocketManager.getInstance().registerNotificationWorker(2, new LTNewMessageWorker());
        LTSocketManager.getInstance().registerNotificationWorker(42, new LTPresenceWorker());
        LTSocketManager.getInstance().registerNotificationWorker(41, new LTReceiptMsgWorker());
        LTSocketManager.getInstance().registerNotificationWorker(13, new LTReloginWorker());

        // 类型 30~40 的通知包统一由 LTRTCWorker 处理
        LTSocketManager.getInstance().registerNotificationWorker(30, mRTCWorder);
        LTSocketManager.getInstance().registerNotificationWorker(31, mRTCWorder);
        LTSocketManager.getInstance().registerNotificationWorker(32, mRTCWorder);
        LTSocketManager.getInstance().registerNotificationWorker(33, mRTCWorder);
        LTSocketManager.getInstance().registerNotificationWorker(34, mRTCWorder);
        LTSocketManager.getInstance().registerNotificationWorker(35, mRTCWorder);
        LTSocketManager.getInstance().registerNotificationWorker(36, mRTCWorder);
        LTSocketManager.getInstance().registerNotificationWorker(37, mRTCWorder);
        LTSocketManager.getInstance().registerNotificationWorker(38, mRTCWorder);
        LTSocketManager.getInstance().registerNotificationWorker(39, mRTCWorder);
        LTSocketManager.getInstance().registerNotificationWorker(40, mRTCWorder);

        LTSocketManager.getInstance().registerNotificationWorker(24, new LTTipMessageWorker());
        LTSocketManager.getInstance().registerNotificationWorker(28, new LTMessageWitdrawWorker());

        // Initialised on the application context.
        PeerConnectionManager.initialize(AppUtils.getAppContext());

        // One shared client: every request passes through HttpLogInterceptor, and connect, read
        // and write each time out after 30 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLogInterceptor loggingInterceptor = new HttpLogInterceptor();
        builder.addInterceptor(loggingInterceptor);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // Replaces the client on the RetrofitClient singleton.
        RetrofitClient.getInstance().setClient(builder.build());

        // The method reference must match the bridge's functional type, taking a context, an entry
        // point and a route.
        AppComponent.bridge = InitTask::startFlutterRoute;

        // Called last, after all the setup above is in place.
        LTUtil.init();
    }

    /**
     * Prepares FileDownloader's foreground-service notification and per-download connection
     * policy. Tapping the notification relaunches PmSplashActivity through a launcher-style
     * intent.
     */
    public final void initFileDownloader() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setClass(AppUtils.getAppContext(), PmSplashActivity.class);
        // RESET_TASK_IF_NEEDED with the MAIN/LAUNCHER intent brings an existing app task forward,
        // as a launcher tap would.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getAppContext(), 333, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = ResourcesUtil.getString(R.string.app_name);
        String text = ResourcesUtil.getString(R.string.downloading);
        // The channel id matches the one given to ForegroundServiceConfig below, so the
        // notification is built for the channel the download service uses.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppUtils.getAppContext(), AppUtils.getAppContext().getPackageName() + ".filedownloader");
        builder.setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.ic_notification_white).setLargeIcon(BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(AppUtils.getAppContext(), R.drawable.ic_logo))).setContentIntent(pendingIntent).setGroup("PM");
        Notification notification = builder.build();

        // Returns a maker whose settings, applied below, configure FileDownloader.
        DownloadMgrInitialParams.InitCustomMaker maker = FileDownloader.setupOnApplicationOnCreate(PmApp.getInstance());
        maker.connectionCountAdapter(new FileDownloadHelper.ConnectionCountAdapter() {
            @Override
            public int determineConnectionCount(int id, String url, String path, long totalLength) {
                // Sizes under 100 MiB (104,857,600 bytes) use 1 connection, under 500 MiB use 2,
                // and anything larger uses 3. A 250 MiB file gets 2, and a negative length also
                // falls under the first threshold, so it gets 1.
                if (totalLength < 100 * 1024 * 1024) {

                    return 1;
                }
                if (totalLength < 500 * 1024 * 1024) {

                    return 2;
                }

                return 3;
            }
        });
        // needRecreateChannelId(true) asks the library to recreate the channel. The notification
        // is shown under id 789879.
        maker.foregroundServiceConfig(new ForegroundServiceConfig.Builder()
                .needRecreateChannelId(true)
                .notificationChannelId(AppUtils.getAppContext().getPackageName() + ".filedownloader")
                .notificationChannelName(ResourcesUtil.getString(R.string.filedownloader_notification_title))
                .notification(notification)
                .notificationId(789879)
                .build());
    }
}
