/*
 * Builds the ordered list of grid entries for an extensions screen and stores the order the user
 * chooses. loadMenuEntities runs on a background executor. It adds fixed menu items, some gated by
 * config flags or by the user. It then appends extension apps from buildEntities, refreshes their
 * badges from a content provider, and sorts everything by positions read from preferences.
 * saveExtensionIndex writes those positions back under the same preference key. The sorted list
 * reaches the attached view on the main thread, and the guide flag read during loading is exposed
 * by isGuideShown and cleared by disableGuide.
 */
package cn.com.obmenix.pm.ui.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.MenuEntity;
import cn.com.obmenix.pm.bean.NewGirdExtensionEntity;
import cn.com.obmenix.pm.leave.LeaveManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.CalendarReminderManager;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.NewExtensionManager;
import cn.com.obmenix.pm.meeting.MeetingManager;
import cn.com.obmenix.pm.ui.mvpview.GirdExtensionView;
import cn.com.obmenix.pm.util.ExtensionApp;
import cn.com.obmenix.pm.util.ExtensionManager;

import com.common.util.CommonExecutor;
import com.common.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.preferences.PreferencesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class GirdExtensionPresenter extends BasePresenter<GirdExtensionView> {

    /**
     * Single-thread executor used by saveExtensionIndex, so successive saves run one at a time in
     * call order and the last call's map is written last.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Stays false until loadMenuEntities reads the stored preference, which defaults to true when
     * nothing has been stored.
     */
    public boolean showGuide = false;

    public boolean isGuideShown() {
        return showGuide;
    }

    /**
     * Clears the in-memory flag and also persists false, so later calls to loadMenuEntities read
     * false too.
     */
    public void disableGuide() {
        showGuide = false;
        PreferencesUtil.put("ext_app_guide", false);

    }

    public ExtensionManager extensionManager = ExtensionManager.getInstance();
    public Context context;

    public GirdExtensionPresenter(Context context) {
        this.context = context;
    }

    /**
     * Merges the builtin extensions from config with the apps ExtensionManager returns after
     * checkUpdates. When the pstore flag is "1", every enabled app comes first. Each builtin then
     * either maps to the managed app with the same package name, which receives its update info
     * and is added once, or is added itself. Enabled apps become PSTORE entries and the rest
     * DEFAULT, and each badge starts from app.type.
     */
    public final List<NewGirdExtensionEntity> buildEntities() {
        List<ExtensionApp> extensionApps;
        List<ExtensionApp> builtinApps = loadBuiltinExtensions();
        boolean pstoreEnabled = TextUtils.equals("1", PmApp.getInstance().getConfigValue("enable_pstore_app"));
        // With no builtin entries and pstore off there is nothing to show, so ExtensionManager is
        // not consulted at all.
        if (builtinApps.isEmpty() && !pstoreEnabled) {
            return new ArrayList<>();
        }
        extensionManager.checkUpdates(AppUtils.getAppContext(), builtinApps);
        extensionApps = extensionManager.getApps(AppUtils.getAppContext());
        List<ExtensionApp> allApps = new ArrayList<>();
        if (pstoreEnabled) {
            for (ExtensionApp app : extensionApps) {
                if (app.enabled) {
                    allApps.add(app);
                }
            }
        }
        if (extensionApps != null) {
            for (ExtensionApp builtinApp : builtinApps) {
                boolean needAdd = false;
                for (ExtensionApp app : extensionApps) {
                    if (TextUtils.equals(builtinApp.getPackageName(), app.getPackageName())) {
                        app.copyUpdateInfo(builtinApp);
                        needAdd = true;
                        // The contains check prevents a second copy when the matching app is
                        // enabled and was already added in the pstore pass.
                        if (!allApps.contains(app)) allApps.add(app);
                        break;
                    }
                }
                // A builtin with no managed counterpart is still shown, using the object created
                // from config.
                if (!needAdd) {
                    allApps.add(builtinApp);
                }
            }
        }
        List<NewGirdExtensionEntity> newEntities = new ArrayList<>();
        if (!CheckUtils.isEmpty(allApps)) {
            for (ExtensionApp app : allApps) {
                NewGirdExtensionEntity accessEntity = new NewGirdExtensionEntity(app.enabled ? NewGirdExtensionEntity.ExtensionType
                        .PSTORE : NewGirdExtensionEntity.ExtensionType.DEFAULT, app, 0);
                accessEntity.setBadge(app.type);
                newEntities.add(accessEntity);
            }
        }

        return newEntities;
    }

    /**
     * Splits the config on '|' into items, then splits each item on commas and passes only the
     * first two fields to ExtensionApp.create. For "a,b|c|d,e,f" the list holds two apps, from a,b
     * and d,e, because "c" has only one field. A missing setting yields an empty list.
     */
    public final List<ExtensionApp> loadBuiltinExtensions() {
        List<ExtensionApp> builtinApps = new LinkedList<>();
        String cfg = PmApp.getInstance().getConfigValue("builtin_extensions");
        if (cfg != null) {
            String[] items = cfg.split("\\|");
            for (String item : items) {
                String[] arr = item.split(",");
                if (arr.length >= 2) {
                    builtinApps.add(ExtensionApp.create(arr[0], arr[1]));
                }
            }
        }
        return builtinApps;
    }

    /**
     * Stores each entry's current position as a JSON map under the preference that
     * loadMenuEntities reads. Menu items are keyed by their menu id as a string and extension apps
     * by package name; other data types are left out. For a menu item with id 7 followed by app
     * pkg.a, the map is {"7":0,"pkg.a":1}.
     */
    public void saveExtensionIndex(final List<NewGirdExtensionEntity> entities) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Map<String, Integer> map = new HashMap<>();
                for (int i = 0; i < entities.size(); i++) {
                    Object data = entities.get(i).getData();
                    if (data instanceof MenuEntity) {
                        map.put(String.valueOf(((MenuEntity) data).getMenuId()), i);
                    } else if (data instanceof ExtensionApp) {
                        map.put(String.valueOf(((ExtensionApp) data).getPackageName()), i);
                    }
                }
                String json = GsonUtil.toJson2(map);
                Timber.tag("ExtensionPresenter").d("save index: " + json);
                PreferencesUtil.put("ext_app_index", json);
                return true;
            }
        }).subscribeOn(Schedulers.from(executor)).subscribe();

    }

    /**
     * Loads and orders the grid on CommonExecutor. onStart shows loading, and onNext delivers the
     * sorted list to the view if it is still attached. The subscription is registered through
     * addSubscription so the base presenter can manage it.
     */
    public void loadMenuEntities() {
        Subscription sub = Observable.fromCallable(new Callable<List<NewGirdExtensionEntity>>() {
            @Override
            public List<NewGirdExtensionEntity> call() throws Exception {
                showGuide = PreferencesUtil.get("ext_app_guide",
                        true);
                List<NewGirdExtensionEntity> entities = new ArrayList<>();
                String extensionAppsIndex = PreferencesUtil.get("ext_app_index",
                        null);
                // Holds the saved positions from saveExtensionIndex. When nothing is stored or
                // parsing yields null, the map is replaced below by an empty one, so every entry
                // gets index 0.
                Map<String, Integer> orderIndex = null;
                if (!StringUtils.isEmpty(extensionAppsIndex)) {
                    orderIndex = (Map<String, Integer>) GsonUtil.fromJsonType(extensionAppsIndex, new TypeToken<Map<String, Integer>>() {
                    }.getType());
                }

                if (orderIndex == null) {
                    orderIndex = new HashMap<>();
                }
                if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("moments_enabled"))) {
                    entities.add(new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296924L, R.string.extension_circle, R.drawable.ic_timeline), 0));
                }
                if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("qiandao_enabled"))) {
                    int resId = ResourcesUtil.getIdentifier("ic_sign", "drawable", AppUtils.getAppContext().getPackageName());
                    entities.add(new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296927L, R.string.extension_qiandao, resId), 0));
                }
                // Unlike the enabled flags above, the leave and meeting entries show unless their
                // disabled flag is exactly "1", so a missing setting keeps them.
                if (!TextUtils.equals("1", PmApp.getInstance().getConfigValue("askleave_disabled"))) {
                    NewGirdExtensionEntity menuEntity = new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296921L, R.string.extension_leave, R.drawable.ic_calendar, "native://leave"), 0);
                    menuEntity.setBadge(LeaveManager.getInstance().getPendingCount());
                    entities.add(menuEntity);
                }
                // The muc and vote entries are added unconditionally. Vote, like meeting below, is
                // marked only-show-new with a badge of 1 or 0 from its manager's new-state check.
                NewGirdExtensionEntity menuEntity_muc = new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296925L, R.string.extension_muc, R.drawable.ic_learning, "muc"), 0);
                menuEntity_muc.setOnlyShowNew(false);
                menuEntity_muc.setBadge(0);
                entities.add(menuEntity_muc);
                NewGirdExtensionEntity entity = new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296932L, R.string.extension_vote, R.drawable.ic_vote, "native://vote"), 0);
                entity.setOnlyShowNew(true);
                entity.setBadge(AppClient.getInstance().getVoteManager().isVoteNew() ? 1 : 0);

                entities.add(entity);
                if (!TextUtils.equals("1", PmApp.getInstance().getConfigValue("meeting_disabled"))) {
                    NewGirdExtensionEntity meetingEntity = new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296923L, R.string.extension_meeting, R.drawable.ic_meeting, "native://meeting"), 0);
                    meetingEntity.setOnlyShowNew(true);
                    meetingEntity.setBadge(MeetingManager.getInstance().isMeetingNew() ? 1 : 0);
                    entities.add(meetingEntity);
                }

                entities.add(new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296922L, R.string.extension_star, R.drawable.ic_star)
                        , 0));
                entities.add(new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296926L, R.string.extension_collect, R.drawable.ic_collect)
                        , 0));
                // The report entry depends on a flag of the logged-in user rather than on config.
                if (LTLoginManager.getInstance().getUser().isSaShow()) {
                    entities.add(new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296929L, R.string.extension_report, R.drawable.ic_report)
                            , 0));
                }
                if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("schedule_enabled"))) {
                    // The schedule badge comes from NewExtensionManager, keyed by the same
                    // CalendarReminderManager class name that is stored in the menu entity.
                    NewGirdExtensionEntity scheduleEntity = new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296930L, R.string.extension_rili, R.drawable.ic_rili, CalendarReminderManager.class
                            .getName ()), 0);
                    scheduleEntity.setBadge(NewExtensionManager.getInstance().getBadgeCount(CalendarReminderManager.class.getName()));
                    entities.add(scheduleEntity);
                }

                if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("doc_sign_enabled"))) {
                    entities.add(new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296918L, R.string.extension_report_sign, R.drawable.ic_sign)
                            , 0));
                }
                entities.add(new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296920L, R.string.extension_feedback, R.drawable.ic_feedback)
                        , 0));
                entities.add(new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296928L, R.string.lt_settings, R.drawable.selector_item_setting)
                        , 0));
                entities.add(new NewGirdExtensionEntity(NewGirdExtensionEntity.ExtensionType.DEFAULT, new MenuEntity(2131296931L, R.string.extension_help, R.drawable.ic_help)
                        , 0));


                // Extension apps are appended after all menu items, so before sorting they follow
                // them in build order.
                List<NewGirdExtensionEntity> accessEntities = buildEntities();
                if (!CheckUtils.isEmpty(accessEntities)) {
                    for (NewGirdExtensionEntity e : accessEntities) {
                        // Asks the badge provider about each app by package name. The first column
                        // of the first row replaces app.type, and the entity's badge is set to the
                        // new value.
                        Cursor cursor = context.getContentResolver().query(Uri.parse("content://cn.com.obmenix.pm.provider/extension/badge/" + ((ExtensionApp) e.getData()).getPackageName()),
                                null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            ((ExtensionApp) e.getData()).type = cursor.getInt(0);
                            e.setBadge(((ExtensionApp) e.getData()).type);
                            Timber.tag("ExtensionPresenter").i("badge: " + ((ExtensionApp) e.getData()).getPackageName
                                     () + " = " + ((ExtensionApp) e.getData()).type);
                        }
                        // The cursor is closed whether or not a row was found. When no row comes
                        // back, the badge set in buildEntities stays.
                        if (cursor != null) cursor.close();
                    }
                    entities.addAll(accessEntities);
                }

                // Entries without a saved position get 0, so they sort ahead of every entry saved
                // at a position above 0.
                for (NewGirdExtensionEntity entity1 : entities) {
                    Object data = entity1.getData();
                    if (data instanceof MenuEntity) {
                        Integer index = orderIndex.get(String.valueOf(((MenuEntity) data).getMenuId()));
                        entity1.setIndex(index == null ? 0 : index);
                    } else if (data instanceof ExtensionApp) {
                        Integer index = orderIndex.get(((ExtensionApp) data).getPackageName());
                        entity1.setIndex(index == null ? 0 : index);
                    }
                }
                // Sorts ascending by index: for lhs 2 and rhs 5, sub is 3 and lhs comes first.
                // Collections.sort is stable, so entries with equal indexes, such as unsaved ones
                // at 0, keep their build order.
                Collections.sort(entities, new Comparator<NewGirdExtensionEntity>() {
                    @Override
                    public int compare(NewGirdExtensionEntity lhs, NewGirdExtensionEntity rhs) {
                        long sub = rhs.getIndex() - lhs.getIndex();
                        if (sub > 0) {
                            return -1;
                        } else if (sub < 0) {
                            return 1;
                        }
                        return 0;
                    }
                });
                return entities;
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SimpleSubscriber<List<NewGirdExtensionEntity>>() {
            @Override
            public void onNext(List<NewGirdExtensionEntity> menuEntities) {
                super.onNext(menuEntities);
                // The view may have detached while the background work ran, in which case the
                // result is dropped.
                if (isViewAttached()) {
                    getView().showContent();
                    getView().setData(menuEntities);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isViewAttached()) {
                    getView().showLoading();
                }
            }
        });
        addSubscription(sub);
    }
}
