/*
 * Application object for the app's main process. onCreate records the instance and creates the
 * app's folders. In the main process only, it then registers lifecycle and foreground callbacks,
 * an app-status receiver and a phone-state receiver, and queues the rest of start-up as InitTask.
 * The foreground listener and the status receiver both call updateServiceState, which starts
 * LTService or clears badges and notifications, based on the inCallOrForeground flag and login
 * state. Incoming messages go through notifyIncomingMessage to notifyByRingerMode for sound and
 * vibration. A lazily built Retrofit, shared through getRetrofit, adds login headers to each
 * request, and static getters reach the instance and the current user id.
 */
package cn.com.obmenix.pm;

import java.io.File;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.callback.PmActivityLifecycleCallbacks;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.content.msg.MsgNotificationHelper;
import cn.com.obmenix.pm.job.PmCoreJob;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.manager.PMNotificationManager;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.parser.NoticesPageResultJsonAdapter;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.NoticesPageResult;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.service.LTService;
import cn.com.obmenix.pm.task.InitPathTask;
import cn.com.obmenix.pm.task.InitTask;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.ExitActivity;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import cn.com.obmenix.pm.ui.activity.PmSplashActivity;
import cn.com.obmenix.pm.util.AppManager;
import com.syrorix.pms.core.api.HttpLogInterceptor;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.pm.util.ShortcutBadgeUtil;
import cn.com.obmenix.pm.webrtc.RTCManager;
import cn.syrorix.im.component.map.SyrorixMapFactoryImpl;

import com.common.grandlynn.function.worker.TaskDispatcher;
import com.common.grandlynn.function.worker.TimeRecord;
import com.common.util.LanguageUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrorix.im.component.SyrorixMap;
import com.syrorix.im.component.conference.MultiTalkRoomHelper;
import com.thefinestartist.utils.content.ContextUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.callbacks.ForegroundCallbacks;
import com.yuyh.library.utils.StringUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.gson.NobodyConverterFactory;

import timber.log.Timber;

/**
 * Application 类
 */
public class PmApp extends MultiDexApplication {

    /**
     * Vibrator patterns are in milliseconds and start with a delay: {30, 40} waits 30 ms, then
     * vibrates 40 ms, and plays once because vibrate2 passes repeat index -1.
     */
    public static final long[] vibratePattern = new long[]{30, 40};
    /**
     * {100, 200, 100, 200} waits 100 ms, vibrates 200, pauses 100 and vibrates 200 again;
     * vibrateLong plays it once for message alerts.
     */
    public static final long[] vibratePatternLong = new long[]{100, 200, 100, 200};
    /**
     * Built on first use by getRetrofit and replaced by resetRetrofit; the base URL inside it is
     * the one read when it was built.
     */
    public Retrofit retrofit;
    /**
     * Assigned at the start of onCreate and null before that, so the static helpers below work
     * only once the Application exists.
     */
    public static PmApp instance = null;
    public static String configValue1;
    public static String configValue2;
    public static String configValue3;
    public static String configValue4;
    public static String configValue5;
    public static String configValue6;
    public static String configValue7;
    public static String configValue8;
    public static String configValue9;
    public static String configValue10;
    public static String configValue11;
    public static String configValue12;
    public static String configValue13;
    public static String configValue14;
    /** Folders on shared storage, set by InitPathTask once storage may be written (each ends with '/'). */
    public static String externalStoragePath;
    public static String rootPath;
    public static String updatePath;
    public static String downloadPath;
    public static String cachePath;
    public static String photoPath;
    public static String logPath;
    public static String sharePath;
    public static String headPath;
    public static String videoPath;
    public static String emotionsPath;
    public static String exportPath;
    public static String groupFilePath;
    public static String pmFilePath;
    /** The app's own folders, set by initDirs when the app starts (each ends with '/'). */
    public static String fileDir;
    public static String filesPath;
    public static String imageDir;
    public static String imageCacheDir;
    public static String imageSaveDir;
    public static String compressDir;
    public static String downloadDir;
    public static String videoDir;
    public static String locationImageDir;
    public static String chatFileDir;
    public static String cacheDir;
    public static String attachmentDir;
    public static String voiceDir;
    public static String shareTempDir;
    public static String photoDir;
    public static String favoriteEmotionsDir;

    public String tag = "PmApp";
    /**
     * Written by MyAppStatusListener when the app enters foreground or background; isFlagEnabled
     * returns its negation.
     */
    public boolean inForeground = false;
    /**
     * Written only through setForegroundFlag and read by isCallActive, which gates both starting
     * LTService and the relogin on return to foreground.
     */
    public boolean inCallOrForeground = false;
    public ForegroundCallbacks foregroundCallbacks;
    /**
     * Cached id from setLoginUserId; when it is empty, getLoginUserId falls back to the logged-in
     * user.
     */
    public String loginUserId = null;

    public PmActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * Builds an intent aimed at the message's target component: "with" is "<type>:<contactId>",
     * and "direction" is "in" for direction 1 and "out" for any other value.
     */
    public static Intent createShareIntent(Message msg, boolean requireUi) {
        Intent intent = new Intent().setComponent(msg.getTargetComponent())
            .putExtra("with", msg.type.toString() + ":" + msg.contactId())
            .putExtra("direction", (msg.direction == 1 ? "in" : "out"));

        if (msg.getExtra("hidden") != null) {
            intent.putExtra("hidden", msg.getExtra("hidden"));
        }

        if (msg.getExtra("encrypted") != null) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other extra value
            // becomes false.
            intent.putExtra("encrypted", Boolean
                .valueOf(msg.getExtra("encrypted")));
        }
        if (msg.getExtra("session-id") != null) {
            intent.putExtra("session-id", msg.getExtra("session-id"));
        }

        intent.putExtra("require-ui", requireUi);

        String body = msg.body;
        // Only messages without attachments become ACTION_SEND with the body as EXTRA_TEXT; with
        // attachments no action is set and the body is not added.
        if (!msg.hasAttachments()) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }

        return intent;
    }


    /**
     * Stays silent when PmUtils.shouldNotifyMention rejects the message. Sound and vibration are
     * skipped only when the message belongs to the open conversation (same id and type) while the
     * app flag is off. The system notification needs the flag on. Example: with chat A open and
     * the flag off, a message from A gives nothing, while one from B goes to notifyByRingerMode
     * but shows no notification.
     */
    public void notifyIncomingMessage(Message msg) {
        if (!PmUtils.shouldNotifyMention(msg, this, getLoginUserId())) {
            return;
        }

        String conversationWith = msg.contactId();
        Contact currentConversationPartner = AppClient.getInstance().getChatConversationManager()
                .getCurrentContact();
        if (currentConversationPartner == null
                || !currentConversationPartner.id.equals(conversationWith)
                || currentConversationPartner.type != msg.type
                || PmUtils.isAppFlagEnabled(this)) {
            notifyByRingerMode(MessageType.MESSAGE);
        }

        if (!PmUtils.isAppFlagEnabled(this)) {
            return;
        }
        MsgNotificationHelper.getInstance().notifyNewMessage(getApplicationContext(), msg);
    }

    public void vibrate2() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibratePattern, -1);
    }

    /**
     * 长震动
     */
    public final void vibrateLong() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibratePatternLong, -1);
    }

    /**
     * Opens up a chat with the given contact.
     *
     * @param id
     * @param type
     */
    public void openChat(Activity activity, Contact.Type type, String id, Bundle bundle) {
        Contact contact = new Contact(id, type);
        // The current contact is set before the chat screen starts; notifyIncomingMessage compares
        // incoming messages against it.
        AppClient.getInstance().getChatConversationManager().setCurrentContact(contact);
        // For a user whose id attribute reports isMiLiao and who has no conversation yet, a local
        // tip message is inserted first, so the new chat opens showing it.
        if (type == Contact.Type.user && MessageUtils.buildMsgUidAttribute(id).isMiLiao()
                && !AppClient.getInstance().getChatConversationManager().hasConversation(contact)) {
            MessageManager.insertTipMessage(contact,
                    "密聊\n消息禁止拷贝或转发\n头像名字打码防截屏\n不可被录屏",
                    PmApp.currentUserId(), true);
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ChatsActivity.class);
        // Required because the activity is started from the application context, which has no task
        // of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // The transition is applied on the calling activity, so activity must not be null.
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }


    /**
     * Builds the shared Retrofit when isReset is true or none exists yet, and otherwise does
     * nothing. The base URL is fixed at build time, while headers are read per request.
     */
    public final void initRetrofit(boolean isReset) {
        if (isReset || retrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 添加日志
            HttpLogInterceptor loggingInterceptor = new HttpLogInterceptor();
            builder.addInterceptor(loggingInterceptor);

            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Request.Builder requestBuilder = request.newBuilder();
                    // Login parameters are fetched for each request, so a new login changes the
                    // headers without a rebuild; addHeader appends rather than replacing a header
                    // of the same name.
                    Map<String, String> headers = LTLoginManager.getInstance().buildRequestParams();
                    for (String key : headers.keySet()) {
                        String value = headers.get(key);
                        requestBuilder.addHeader(key, value);
                    }

                    requestBuilder.method(request.method(), request.body());
                    request = requestBuilder.build();
                    return chain.proceed(request);
                }

            });
            // The 30-second limit applies separately to connecting, reading and writing.
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);

            // NoticesPageResult is parsed by its own adapter; every other type uses Gson's default
            // mapping.
            Gson gson = new GsonBuilder().registerTypeAdapter(NoticesPageResult.class,
                    new NoticesPageResultJsonAdapter()).create();
            OkHttpClient client = builder.build();

            retrofit = new Retrofit.Builder().baseUrl(getServerUrl() + "/lingtalk/")
                    .addConverterFactory(NobodyConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    // as Retrofit's Android platform does on a device (it detects it by the VM's name,
                    // so elsewhere callbacks would run on OkHttp's threads): callbacks on the main thread
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                    .client(client).build();
        }
    }

    /**
     * Stops the heartbeat and finishes every tracked activity, then starts ExitActivity; NEW_TASK
     * with CLEAR_TASK leaves it alone in a fresh task.
     */
    public void exitApp(Context context) {
        PmCoreJob.cancelHeartBeat();

        Intent intent = new Intent(context, ExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppManager.finishAll();
        context.startActivity(intent);
    }

    /**
     * Reads max_discuss_member_count with a floor of 50: "80" gives 80, "30" gives 50, and an
     * empty value or "abc" gives 50, the latter also printing the stack trace.
     */
    public int getMaxDiscussMemberCount() {
        String count = this.getConfigValue("max_discuss_member_count");
        if (TextUtils.isEmpty(count)) {
            return 50;
        }

        try {
            return Math.max(50, Integer.parseInt(count));
        } catch (NumberFormatException exp) {
            exp.printStackTrace();
        }
        return 50;
    }

    public String getConfigValue(String key) {
        return ManagerProvider.obtainConfigManager().getConfigValue(key);
    }

    public String getConfig(String key) {
        return getConfigValue(key);
    }

    /**
     * def is a string resource id, used when the config value is null or empty.
     */
    public String getConfigValueOrDefault(String key, int def) {
        String val = getConfigValue(key);
        if (TextUtils.isEmpty(val)) {
            return getString(def);
        }
        return val;
    }

    /**
     * @return 用户名称
     */
    public String getLoginUserName() {
        // Returns null when no one is logged in; an empty user name falls back to the display name
        // looked up by user id.
        LTUser user = LTLoginManager.getInstance().getUser();
        if (user == null) {
            return null;
        }
        if (StringUtils.isEmpty(user.getUserName())) {
            return ContactNameHelper.getUserDisplayName(user.getUserId());
        }
        return user.getUserName();
    }

    /**
     * 获取自己的服务器协议、地址和端口
     * (获取服务器配置文件中的地址和端口、协议)
     */
    public String getServerUrl() {
        // The scheme is fixed to http, and the address of the selected server profile is appended
        // as given.
        return "http://" + ServerProfileManager.getInstance().getSelectedProfile().address;
    }

    /** 全局Retrofit对象 */
    public Retrofit getHttpManager() {
        return getRetrofit();
    }

    /**
     * Builds on the first call only; later calls return the same instance until resetRetrofit
     * replaces it.
     */
    public Retrofit getRetrofit() {
        initRetrofit(false);
        return retrofit;
    }

    public String getLoginUserId() {
        // The id set by setLoginUserId wins; otherwise the logged-in user's id is used, or null
        // with no user. The "login_user_id" preference is not read here.
        if (!TextUtils.isEmpty(loginUserId)) {
            return loginUserId;
        }
        LTUser user = LTLoginManager.getInstance().getUser();
        return user == null ? null : user.getUserId();
    }

    /**
     * The app's own folders: under its external files folder when there is one (so files stay
     * reachable for sharing), else under its private files folder; caches under the cache folder.
     */
    public static void initDirs(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // fallback to the private files folder.
        File ext = context.getExternalFilesDir(null);
        String base = (ext != null ? ext : context.getFilesDir()).getAbsolutePath() + "/";
        String cache = context.getCacheDir().getAbsolutePath() + "/";
        fileDir = base + "file/";
        filesPath = base + "files/";
        imageDir = base + "image/";
        imageSaveDir = base + "save/";
        downloadDir = base + "download/";
        videoDir = base + "video/";
        // Location snapshots are written (MessageService) and read (chat bubbles) as image files.
        locationImageDir = imageDir;
        chatFileDir = base + "chatfile/";
        attachmentDir = base + "attachment/";
        voiceDir = base + "voice/";
        photoDir = base + "photo/";
        favoriteEmotionsDir = base + "emotions/";
        cacheDir = cache;
        imageCacheDir = cache + "image/";
        compressDir = cache + "compress/";
        shareTempDir = cache + "share/";
        // The result of mkdirs is ignored, so a folder that already exists or fails to be created
        // still keeps its path; locationImageDir repeats imageDir and adds nothing.
        for (String dir : new String[]{fileDir, filesPath, imageDir, imageSaveDir, downloadDir, videoDir,
                locationImageDir, chatFileDir, attachmentDir, voiceDir, photoDir, favoriteEmotionsDir,
                imageCacheDir, compressDir, shareTempDir}) {
            new File(dir).mkdirs();
        }
    }

    public void initPath() {
        // Queues InitPathTask on the TaskDispatcher; the shared-storage path fields stay null
        // until it has run.
        TaskDispatcher.getInstance()
                .addTask(new InitPathTask())
                .start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language after each configuration change, matching the locale wrapped
        // in attachBaseContext.
        LanguageUtil.applyLanguage(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // TimeRecord.begin here and TimeRecord.end at the bottom bracket the start-up work under
        // the label "Pm".
        TimeRecord.begin();

        // Set first so static accessors work during the rest of start-up.
        instance = this;
        // Runs in every process, before the process check below.
        initDirs(this);
        String processName = PmUtils.getProcessCmdline();
        Timber.tag(tag).d("process name: " + processName);
        // 初始化工具类库
        AppUtils.init(this);
        // Only the main process, whose name equals the package name or cannot be read, goes on;
        // any other process stops here with its folders and AppUtils already set up.
        if (TextUtils.isEmpty(processName) || processName.equals(getPackageName())) {
        } else {
            return;
        }

        SyrorixMap.setMapFactory(new SyrorixMapFactoryImpl(AppUtils.getAppContext()));

        registerActivityLifecycleCallbacks(
                activityLifecycleCallbacks = new PmActivityLifecycleCallbacks());

        // ForegroundCallbacks reports the app moving between foreground and background to
        // MyAppStatusListener.
        foregroundCallbacks = new ForegroundCallbacks();
        foregroundCallbacks.addListener(new MyAppStatusListener());
        registerActivityLifecycleCallbacks(foregroundCallbacks);

        // Any broadcast with the action "<package>.appstatus" makes PMAppStatusReceiver recompute
        // the service state.
        IntentFilter statusChangeIntentFilter = new IntentFilter(getPackageName() + ".appstatus");
        this.registerReceiver(new PMAppStatusReceiver(), statusChangeIntentFilter);

        // Outgoing-call and phone-state broadcasts let PhoneStateReceiver end in-app calls when
        // the phone line is used.
        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        phoneFilter.addAction("android.intent.action.PHONE_STATE");
        this.registerReceiver(new PhoneStateReceiver(), phoneFilter);

        // The dispatcher is initialized before getInstance is used; the rest of start-up runs as
        // the queued InitTask.
        TaskDispatcher.init(this);
        TaskDispatcher.getInstance()
                .addTask(new InitTask())
                .start();

        TimeRecord.end("Pm");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Timber.tag(tag).i("onLowMemory");
    }

    @Override
    public void onTerminate() {
        Timber.tag(tag).d("onTerminate");
        super.onTerminate();
    }

    /**
     * Keeps inForeground and LTService in step with the app's visibility.
     */
    public final class MyAppStatusListener implements ForegroundCallbacks.AppStatusListener {

        private MyAppStatusListener() {
        }

        @Override
        public void onEnterBackground() {
            Timber.tag(tag).i("进入后台");
            setInForeground(false);
            updateServiceState();
        }

        @Override
        public void onEnterForeground(Activity activity) {
            Timber.tag(tag).i("回到前台");
            setInForeground(true);
            updateServiceState();

            // 回到前台时，若连接已断开则重新登录
            if (!(activity instanceof PmSplashActivity)
                    && !(activity instanceof PmLoginActivity)
                    && PmApp.this.isCallActive()
                    && !PmApp.getInstance().isSocketConnected()) {
                SGManager.getInstance().relogin();
            }

        }
    }

    /**
     * 查询图片选择器提供的 background 配置，并结合前后台状态返回结果
     *
     * @return
     */
    public boolean isBackgroundDataRestricted() {
        // Asks the image picker's content provider for a background row. With a null cursor or no
        // row, the result is just whether the app is in the foreground. With a row, it is true
        // only if column 0 is "true" and the app is in the foreground. Example: a row of "false"
        // while in the foreground gives false.
        String authority = "cn.com.grandly.library.imagepicker.provider";
        final String uriStr = "content://" + authority + "/background";
        final Uri contentUri = Uri.parse(uriStr);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        try {
            if (cursor == null) {
                return foregroundCallbacks.isForeground();
            } else {
                if (cursor.moveToNext()) {
                    boolean requestBackgroundDataAv = TextUtils
                        .equals("true", cursor.getString(0));
                    return requestBackgroundDataAv && foregroundCallbacks.isForeground();
                }
                return foregroundCallbacks.isForeground();
            }
        } finally {
            // The cursor is closed on every path, including the early returns inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null before onCreate has run.
     */
    public static PmApp getInstance() {
        return instance;
    }

    public static String currentUserId() {
        return getInstance().getLoginUserId();
    }

    public static String getCurrentUserId() {
        return currentUserId();
    }

    public static String getLoginUid() {
        return currentUserId();
    }

    /**
     * Started through ContextUtil, so the caller needs no Activity.
     */
    public static void openMainActivity() {
        ContextUtil.startActivity(Main_Activity.class);
    }

    /**
     * Only MESSAGE makes a sound in dispatchMessageType; the two session values do nothing there.
     */
    public enum MessageType {
        MESSAGE, SESSION_INVITE, SESSION_BYE
    }

    /**
     * 关于消息的 提示声 和 震动
     * <>
     * 震动 ==> vibratePatternLong
     *
     * @param type
     */
    public void notifyByRingerMode(MessageType type) {
        // In silent mode neither branch runs; in normal mode both sound and vibration can happen.
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audio.getRingerMode();
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // 声音响铃，且设置了声音提示
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL && PmUtils.isMsgNotificationOnWithSetting()
                && telMgr.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            // Sound needs normal ringer mode, the notification setting on and no phone call
            // ringing or in progress.
            dispatchMessageType(type);
        }

        // 震动 震动模式开启，且在全局设置了震动提示
        if ((ringerMode == AudioManager.RINGER_MODE_NORMAL || ringerMode == AudioManager
                .RINGER_MODE_VIBRATE)
                && PmUtils.isMsgNotificationOn()
                && cn.com.obmenix.pm.content.UserSettingManager.getInstance(this).isVibrate()
                && telMgr.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            // Vibration needs normal or vibrate mode, notifications on, the user's vibrate setting
            // and an idle phone line.
            vibrateLong();
        }
    }

    /**
     * 更新服务的状态
     */
    public void updateServiceState() {
        // LTService runs only when the app flag is enabled, inCallOrForeground is set and a user
        // is logged in. In any other state, the badge count, five fixed notification ids and
        // message notifications are cleared, then the service is stopped.
        if (PmUtils.isAppFlagEnabled(this) && isCallActive() && LTLoginManager.getInstance().getUser() != null) {
            startService(new Intent(this, LTService.class));
        } else {
            // 清除通知栏和角标
            ShortcutBadger.removeCount(this);
            ShortcutBadgeUtil.reset(this);
            PMNotificationManager.cancel(10000);
            PMNotificationManager.cancel(10002);
            PMNotificationManager.cancel(10005);
            PMNotificationManager.cancel(10006);
            PMNotificationManager.cancel(10008);
            MsgNotificationHelper.getInstance().clearNotifications(this);
            stopService(new Intent(this, LTService.class));
        }
    }

    /**
     * SESSION_INVITE and SESSION_BYE go to default and play nothing.
     */
    public final void dispatchMessageType(MessageType type) {
        switch (type) {
            case MESSAGE:
                ManagerProvider.obtainPromptSoundPlayer()
                        .playPrompt();
                break;
            default:
                break;
        }
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /** True while no screen of the app is in front: messages then ring and show notifications. */
    public boolean isFlagEnabled() {
        return !isInForeground();
    }

    /** Message notifications may be shown (user setting, phone not silenced for the desktop client, channel on). */
    public boolean isNotificationEnabled() {
        return PmUtils.isMsgNotificationOn();
    }

    public boolean isCallActive() {
        return inCallOrForeground;
    }

    /** 保存登录用户ID */
    public void setLoginUserId(String loginUserId) {
        // The id is also saved under "login_user_id"; getLoginUserId reads the field first.
        this.loginUserId = loginUserId;
        PrefUtil.putString2(AppUtils.getAppContext(), "login_user_id", loginUserId);
    }

    /**
     * The only writer of inCallOrForeground.
     */
    public void setForegroundFlag(boolean flag) {
        this.inCallOrForeground = flag;
    }

    /**
     * Ignores the action it receives: every delivery just reruns updateServiceState.
     */
    public class PMAppStatusReceiver extends BroadcastReceiver {

        private PMAppStatusReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            Timber.tag(PmApp.getTag(PmApp.this)).d("PMAppStatusReceiver： " + action);
            PmApp.this.updateServiceState();
        }
    }

    /**
     * Ends the in-app RTC call when a phone call is dialled or picked up; inside a multi-person
     * room it also informs the room helper and shows a dialog.
     */
    public class PhoneStateReceiver extends BroadcastReceiver {

        private PhoneStateReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Timber.tag(PmApp.getTag(PmApp.this)).d("收到电话广播:{}", intent == null ? "null" : intent.getAction());
            if (intent == null) {
                return;
            }

            // An outgoing call is handled from the action alone, without reading the call state.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_NEW_OUTGOING_CALL)) {
                // 呼出的电话
                Timber.tag(PmApp.getTag(PmApp.this)).d("ACTION_NEW_OUTGOING_CALL");
                RTCManager.getInstance().hangUpCall();
                if (MultiTalkRoomHelper.isInMultiRoom()) {
                    MultiTalkRoomHelper.onPhoneState();
                    LTDialogActivity.showPhoneCallRTC(AppUtils.getAppContext());
                }
            } else {
                //取得电话服务
                TelephonyManager telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

                //取得当前状态
                int state = telMgr.getCallState();
                // Only OFFHOOK acts, while IDLE and RINGING are just logged, so an incoming call
                // interrupts in-app calls only once it is answered.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:  // 挂断(空闲)
                        Timber.tag(PmApp.getTag(PmApp.this)).d("CALL_STATE_IDLE");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:// 来电
                        Timber.tag(PmApp.getTag(PmApp.this)).d("CALL_STATE_RINGING");
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK://通话(接通)
                        Timber.tag(PmApp.getTag(PmApp.this)).d("CALL_STATE_OFFHOOK");
                        RTCManager.getInstance().hangUpCall();
                        if (MultiTalkRoomHelper.isInMultiRoom()) {
                            MultiTalkRoomHelper.onPhoneState();
                            LTDialogActivity.showPhoneCallRTC(AppUtils.getAppContext());
                        }
                        break;
                }
            }

        }
    }

    /**
     * Both the SG login and the TCP socket must be up; either one down counts as disconnected.
     */
    public boolean isSocketConnected() {
        return SGManager.getInstance().isLoginSG() && LTSocketManager.getInstance().isConnected();
    }

    /** The recorder is ready: a voice message still playing is stopped so it is not recorded. */
    public void onVoiceRecording() {
        cn.com.obmenix.pm.manager.PMVoiceAudioPlayer.getInstance().stop();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with the app's locale before the Application uses it.
        super.attachBaseContext(LanguageUtil.attachLocale(base));
    }

    public static String getTag(PmApp instance) {
        return instance.tag;
    }

    public void openChat(Activity activity, Contact.Type type, RosterNode node) {
        // Opens the chat by the roster node's id with no extras.
        openChat(activity, type, node.id());
    }

    public void openChat(Activity activity, Contact.Type type, String to) {
        openChat(activity, type, to, null);
    }

    /**
     * Forces a new Retrofit; a change of the selected server profile reaches the base URL only
     * this way, because the base URL is read at build time.
     */
    public void resetRetrofit() {
        initRetrofit(true);
    }
}
