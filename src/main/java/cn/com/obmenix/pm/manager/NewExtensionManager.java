/*
 * Tracks the home-screen extension apps: their badge counts, the JSON config each app carries, and
 * how to open an app from its URL. Counts arrive as ExtensionBadge events on the
 * "tag_extension_count_change" RxBus key, which postBadge sends. They are stored per key in
 * badgeCounts, and each change re-sums the positive counts into one BadgeEntity sent on
 * "tag_main_badge". loadApps fetches the user's app list over Retrofit; while mapping the result
 * it fills configs keyed by app URL and passes base URLs to the invoice, multi-party call and
 * AppComponent code. openH5App dispatches on the URL scheme to native screens, a web view or a
 * Flutter activity.
 */
package cn.com.obmenix.pm.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.BadgeEntity;
import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.leave.LeaveManager;
import cn.com.obmenix.pm.meeting.MeetingManager;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.AppsResult;
import cn.com.obmenix.pm.protocol.bean.NewsResult;
import cn.com.obmenix.pm.ui.activity.AppSplashActivity;
import cn.com.obmenix.pm.ui.activity.PmFlutterActivity;
import cn.com.obmenix.pm.ui.activity.SAPreActivity;
import cn.com.obmenix.pm.ui.activity.WebAppOauthActivity;
import cn.com.obmenix.pm.ui.presenter.MainHomePresenter;
import cn.com.obmenix.pm.util.FinestWebViewUtils;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;
import cn.com.obmenix.pmsdk.AppComponent;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.syrorix.im.component.invoice.InvoiceManager;

import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrorix.im.component.conference.MultiTalkRoomHelper;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.thefinestartist.builders.ActivityBuilder;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.JSONUtils;

import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 首页扩展项管理类
 */

public class NewExtensionManager {

    /**
     * Set by the first getInstance call; nothing in this class clears it.
     */
    public static NewExtensionManager instance;

    /**
     * Keys are app identifiers such as an app's URL, which loadApps passes to getBadgeCount.
     * ConcurrentHashMap rejects null keys, so the getter and setter return early on a null key.
     */
    public final Map<String, Integer> badgeCounts = new ConcurrentHashMap<>(10);
    /**
     * Filled by loadApps and keyed by app URL; read through getConfig.
     */
    public final Map<String, Config> configs = new ConcurrentHashMap<>();

    public NewExtensionManager() {
        // Events are handled on a background thread, and withBound(this) ties the subscription to
        // this manager.
        RxBusBuilder.create(ExtensionBadge.class).withBound(this).withKey("tag_extension_count_change")
                .withMode(RxBusMode.Background)
                .subscribe(new Consumer<ExtensionBadge>() {
                    @Override
                    public void accept(ExtensionBadge createMsg) throws Exception {
                        Timber.tag(NewExtensionManager.class
                                .getSimpleName())
                                .d("name: %s, num: %s, ",
                                        createMsg.name,
                                        createMsg.count);
                        // Overwrites any earlier count for that name rather than adding to it,
                        // then recomputes the main badge total.
                        badgeCountsOf(NewExtensionManager.this).put(createMsg.name, createMsg.count);
                        refreshBadgeOf(NewExtensionManager.this);
                    }
                });
    }

    public static NewExtensionManager getInstance() {
        // Reads instance before and after taking the class lock, so callers that find it set skip
        // the lock.
        if (instance == null) {
            synchronized (NewExtensionManager.class) {
                if (instance == null) {
                    instance = new NewExtensionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据类型打开相应的H5App,webApp,原生应用
     */
    public static void openH5App(AppsResult.H5app item) {
        // A null URL shows a toast and stops. An empty string gets past this check but has no
        // scheme, so no branch below opens anything.
        if(item.getH5Url()==null){
            ToastUtil.showShort(AppUtils.getAppContext(),"未配置相关参数，打开失败");
            return;
        }
        // Any scheme other than native, http, https or flutter matches no branch and opens
        // nothing.
        Uri uri = Uri.parse(item.getH5Url());
        Timber.tag("NewExtensionManager").d("Authority: %s, Host: %s, Path: %s",
                uri.getScheme(), uri.getHost(), uri.getPath());
        Context context = AppUtils.getAppContext();
        if(TextUtils.equals(uri.getScheme(),"native")){
            String host = uri.getHost();
            if(TextUtils.equals(host,"attendance")){
                // Reports an analytics event named after the host before opening attendance.
                AnalysisManager.getInstance().reportEvent(host);
                PmUtils.openAttendance();
            }else if(TextUtils.equals(host,"questions")||TextUtils.equals(host,"clouddrive")){
                // appKey is read from the app's param JSON, defaulting to null.
                String appKey=JSONUtils.getString(item.getParam(),"appKey",null);
                new ActivityBuilder(WebAppOauthActivity.class)
                        .set("extra_appkey", appKey)
                        .set("extra_name", item.getName())
                        .set("extra_host", host)
                        .start();
            }else if(TextUtils.equals(host,"leave")&&!UserSettingManager.getInstance(context).getBoolean("native://leave")){
                new ActivityBuilder(AppSplashActivity.class)
                        .set("extra_type",1)
                        .start();
            }else{
                try {
                    Intent intent = new Intent("cn.com.obmenix.pm.intent.action." + uri.getHost().toUpperCase());
                    intent.setPackage(context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showShort(context,"未找到相关程序");
                }

            }
        }else if(TextUtils.equals(uri.getScheme(),"http")||TextUtils.equals(uri.getScheme(),"https")){
            // Opens the full URL, including query, in the web view.
            FinestWebViewUtils.openUrl(item.getH5Url());
        }else if(TextUtils.equals(uri.getScheme(),"flutter")){
            String host = uri.getHost();
            if(TextUtils.equals(host,"sale")){
                try {
                    JSONObject jsonObject=new JSONObject(item.getParam());
                    String appKey=jsonObject.optString("appKey",null);
                    new ActivityBuilder(SAPreActivity.class)
                            .set("app_key",appKey)
                            .start();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(context,"未配置相关参数，打开失败");
                }

            }else{
                // Any other flutter host starts PmFlutterActivity on a new engine, passing the
                // host as entryPoint.
                AppUtils.getAppContext()
                        .startActivity(PmFlutterActivity.withNewEngine()
                        .build(context).putExtra("entryPoint",host)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

    }

    /**
     * Returns 0 for a null or unknown key, and logs each lookup.
     */
    public int getBadgeCount(String key) {
        if (key == null) return 0;
        Integer value = badgeCounts.get(key);
        Timber.tag(NewExtensionManager.class.getSimpleName()).d(key + ":" + String.valueOf(value));
        return value != null ? value : 0;
    }

    /**
     * True when any stored count is above 0; zeros and negatives count as no badge.
     */
    public boolean hasBadge() {
        for (Integer value : badgeCounts.values()) {
            if (value != null && value > 0) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        // Clears every count, then asks the leave, vote and meeting modules to check again.
        badgeCounts.clear();
        LeaveManager.getInstance().refreshPendingCount();
        AppClient.getInstance().getVoteManager().checkNewVotes();
        // TextUtils.equals treats null as different from "1", so a missing meeting_disabled value
        // still runs the meeting check.
        if (!TextUtils.equals("1", PmApp.getInstance().getConfigValue("meeting_disabled"))) {
            MeetingManager.getInstance().checkNewMeetings();
        }
    }

    /**
     * Sums only positive counts: 2, -1 and 3 give 5. The badge sits at position 0 and is shown
     * only when the sum is above 0.
     */
    public final void refreshMainBadge() {
        int count = 0;
        for (Integer value : badgeCounts.values()) {
            if (value != null && value > 0) {
                count += value;
            }
        }
        BadgeEntity entity = new BadgeEntity();
        entity.setCount(count);
        entity.setPosition(0);
        entity.setShow(entity.getCount() > 0);
        RxBus.get().withKey("tag_main_badge")
                .send(entity);
    }

    /**
     * Entry point for other modules; the count is stored later by the background subscriber, so
     * getBadgeCount may not see it right after this returns.
     */
    public static void postBadge(String name, int count) {
        RxBus.get().withKey("tag_extension_count_change")
                .send(new ExtensionBadge(name, count));
    }

    /**
     * Updates the map and main badge synchronously, bypassing the bus.
     */
    public void setBadgeCount(String key, int count) {
        if (key == null) {
            return;
        }
        badgeCounts.put(key, count);
        refreshMainBadge();
    }

    /**
     * Loads the person detail first to get the department. A missing detail, or a department list
     * flagged by CheckUtils.isEmpty, sends deptId "-1". Only the first page of 30 apps is requested.
     */
    public Observable<AppsResult> loadApps() {
        return AppClient.getInstance()
                .getPersonDetailManager()
                .getDetail(PmApp.currentUserId())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .flatMap(new Func1<PersonDetailEntity, Observable<AppsResult>>() {
                    @Override
                    public Observable<AppsResult> call(final PersonDetailEntity personDetailEntity) {
                        JSONObject object = new JSONObject();
                        // The user is read when the detail arrives, and its id goes into the
                        // request body as userId.
                        final LTUser ltUser = LTLoginManager.getInstance().getUser();
                        try {
                            object.put("userId", ltUser.getUserId());
                            if (personDetailEntity == null || CheckUtils.isEmpty(personDetailEntity.getDepartmentList())) {
                                object.put("deptId", "-1");
                            } else {
                                object.put("deptId", personDetailEntity.getDepartIdAsString());
                            }
                            object.put("pageIndex", 1);
                            object.put("pageSize", 30);
                            object.put("platform", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
                        return PmApp.getInstance().getRetrofit()
                                .create(PmApi.class)
                                .queryApps(body)
                                .compose(Transformers.<AppsResult>sTransformer())
                                .map(new Func1<AppsResult, AppsResult>() {
                                    @Override
                                    public AppsResult call(AppsResult result) {
                                        Gson gson = new GsonBuilder().create();
                                        for (AppsResult.H5app h : result.getH5apps()) {
                                            Timber.tag(NewExtensionManager.class
                                                    .getSimpleName())
                                                    .d(h.toString());
                                            // Only apps with both a param and a URL get a Config.
                                            // Gson maps the param's appKey, flutterRoute,
                                            // downloadUrl and baseUrl fields by name and ignores
                                            // any other fields.
                                            if (!StringUtils.isEmpty(h.getParam()) && h.getH5Url() != null) {
                                                try {
                                                    Config config = gson.fromJson(h.getParam(), Config.class);
                                                    configsOf(NewExtensionManager.this).put(h.getH5Url(), config);
                                                    if (config != null) {
                                                        if(TextUtils.equals("native://receipt", h.getH5Url())){
                                                            InvoiceManager.getInstance().updateBaseUrl(config.baseUrl);
                                                        }else if(TextUtils.equals("native://multipartyCall", h.getH5Url())){
                                                            MultiTalkRoomHelper.setWssUrl(config.baseUrl);
                                                        }
                                                        if(config.baseUrl!=null){
                                                            AppComponent.extras.put(h.getH5Url(),config.baseUrl);
                                                        }

                                                    }
                                                } catch (Exception e) {
                                                    // A param that fails to parse is logged and skipped,
                                                    // so one bad app does not fail the whole list.
                                                    Timber.tag(NewExtensionManager.class.getSimpleName()).e(e);
                                                }
                                            }
                                            // Vote and meeting entries are flagged with
                                            // setOnlyShowNew(true) whether or not they have a
                                            // param.
                                            if (TextUtils.equals("native://vote", h.getH5Url()) || TextUtils.equals("native://meeting", h.getH5Url())) {
                                                h.setOnlyShowNew(true);
                                            }
                                            Timber.tag(MainHomePresenter.class.getSimpleName())
                                                    .d("h5app name: %s, num: %s, ", h.getH5Url(), getBadgeCount(h.getH5Url()));
                                        }
                                        return result;
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Payload on "tag_extension_count_change": name is the badgeCounts key and count replaces the
     * stored value.
     */
    public static class ExtensionBadge {
        public String name;
        public int count;

        public ExtensionBadge(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    public Observable<NewsResult> loadNews() {
        // Requests the first page of 10 items in category 1 for the logged-in user.
        JSONObject object = new JSONObject();
        final LTUser ltUser = LTLoginManager.getInstance().getUser();
        try {
            object.put("cateId", 1);
            object.put("userId", ltUser.getUserId());
            object.put("currentPage", 1);
            object.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        return PmApp.getInstance().getRetrofit()
                .create(PmApi.class)
                .queryNews(body)
                .compose(Transformers.<NewsResult>sTransformer())
                .compose(Transformers.<NewsResult>switchSchedulers());
    }

    /**
     * Raw-typed accessors that the constructor's consumer and loadApps' mapper use to reach the
     * maps.
     */
    public static Map badgeCountsOf(NewExtensionManager manager) {
        return manager.badgeCounts;
    }

    public static void refreshBadgeOf(NewExtensionManager manager) {
        manager.refreshMainBadge();
    }

    public static Map configsOf(NewExtensionManager manager) {
        return manager.configs;
    }

    public Config getConfig(String url) {
        // Null until loadApps has parsed a config for that URL.
        return configs.get(url);
    }

    /**
     * After login: loads the workbench apps (which fills their configs and service base urls) and
     * starts the built-in apps' own work.
     */
    public void refreshModules() {
        // The load is disposed on logout by bindUntilLogout; the subscriber ignores the result,
        // and the configs and base URLs are filled as a side effect of the mapping.
        loadApps().compose(PmRxLifecycleSubject.<AppsResult>bindUntilLogout())
                .subscribe(new SimpleSubscriber<AppsResult>());
        CalendarReminderManager.getManager().doActionAfterLogin();
    }

    /** Marks a native module ("native://" + host) as seen, so its first-use introduction is skipped. */
    public void markViewed(String host) {
        // openH5App reads this same key to decide whether the leave splash still appears.
        UserSettingManager.getInstance(AppUtils.getAppContext()).putBoolean("native://" + host, true);
    }

    @Keep
    public static class Config {
        public String appKey, flutterRoute, downloadUrl,baseUrl;
    }
}
