package cn.com.obmenix.pm.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.manager.AnalysisManager;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.NewExtensionManager;
import cn.com.obmenix.pm.protocol.bean.Analysis;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.PmUtils;

import com.common.setting.RomUtil;
import com.common.util.GsonUtil;
import com.syrorix.base.manager.RxBus;
import com.syrorix.im.component.SyrorixMap;
import com.syrorix.im.component.SyrorixMapListener;
import com.syrorix.im.component.MapPoiInfo;
import com.syrorix.im.component.conference.util.DeviceUtil;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.view.activity.sign.PickAddressActivity;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.DrawableSplashScreen;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class PmFlutterActivity extends FlutterActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Used as the log tag and as the TAG extra sent to the picker screens, and compared with
     * RxBusPostInfo.tag to accept their replies.
     */
    public static final String tag = "PmFlutterActivity";

    /**
     * Created in configureFlutterEngine; the selectLocation and selectUsers branches use it
     * without a null check.
     */
    public RxBusObserver rxBusObserver;

    /**
     * Holds at most one waiting Result; setResult replaces any earlier one. onNext answers that
     * Result once and clears it, so later posts are dropped until a new request sets another.
     */
    public static class RxBusObserver implements Observer<RxBusPostInfo> {

        public Disposable disposable;
        public MethodChannel.Result result;

        private RxBusObserver() {
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Kept so onDestroy can dispose the RxBus subscription.
            this.disposable = d;
        }

        @Override
        public void onNext(RxBusPostInfo o) {
            // With no waiting call there is nothing to answer, so the post is ignored.
            if (result == null) {
                return;
            }
            // The comparison ignores case; for example, a post tagged "pmflutteractivity" also
            // matches.
            if (tag.equalsIgnoreCase(o.tag)) {
                if ("ACTION_SELECT".equalsIgnoreCase(o.action)) {
                    // A place pick answers with the name, latitude and longitude as strings; a
                    // payload that is not a MapPoiInfo leaves the result waiting.
                    if (o.getData() instanceof MapPoiInfo) {
                        MapPoiInfo poi = (MapPoiInfo) o.getData();
                        Map<String, String> map = new HashMap<>();
                        map.put("name", poi.getName());
                        map.put("latitude", String.valueOf(poi.getLat()));
                        map.put("longitude", String.valueOf(poi.getLng()));
                        result.success(map);
                        result = null;
                    }
                } else if ("ACTION_SELECT_USER".equalsIgnoreCase(o.action)) {
                    // The payload is cast to a list of contacts without a check, and each contact
                    // becomes a userId/userName map.
                    List<Contact> contacts = (List<Contact>) o.getData();
                    List<Map> users = contacts.stream().map(contact -> toUserMap(contact)).collect(Collectors.toList());
                    result.success(users);
                    result = null;
                }
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }

        public static Map toUserMap(Contact contact) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", contact.id);
            // The display name is looked up by id through ContactNameHelper instead of being read
            // from the Contact.
            map.put("userName", ContactNameHelper.getUserDisplayName(contact.id));
            return map;
        }

        public static Disposable getDisposable(RxBusObserver observer) {
            return observer.disposable;
        }

        public void setResult(MethodChannel.Result result) {
            this.result = result;
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        String entrypoint = "";
        Intent intent = getIntent();
        // Without the entryPoint extra, no entrypoint is run here and the route extra is not
        // applied either.
        if (intent.hasExtra("entryPoint")) {
            entrypoint = intent.getStringExtra("entryPoint");
            String routeName = intent.getStringExtra("route");
            if (routeName != null) {
                // The route is set before executeDartEntrypoint, so it is already in place when
                // the Dart code starts.
                flutterEngine.getNavigationChannel().setInitialRoute(intent.getStringExtra("route"));
            }
            // Runs the named Dart function from the app bundle found by the Flutter loader.
            flutterEngine.getDartExecutor().executeDartEntrypoint(new DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), entrypoint));
        }
        rxBusObserver = new RxBusObserver();
        // Posts arrive on the main thread, where the waiting channel results are answered.
        RxBus.get().toObservable(RxBusPostInfo.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(rxBusObserver);
        String extensionAppConfigKey = "flutter://" + entrypoint;
        Log.i(tag, "configureFlutterEngine: extensionAppConfigKey = " + extensionAppConfigKey);
        // The key is captured per engine, so every call is resolved against the extension config
        // for this entrypoint.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "PMChannel").setMethodCallHandler((call, result) -> handleMethodCall(extensionAppConfigKey, call, result));
    }

    /**
     * Dispatches on the method name. Names not matched here get no reply, and addAnalysis only
     * reports without replying.
     */
    private void handleMethodCall(String extensionAppConfigKey, MethodCall call, MethodChannel.Result result) {
        if (TextUtils.equals("getTodoAppInfo", call.method)) {
            // 传递用户id，及基础地址
            NewExtensionManager.Config config = NewExtensionManager.getInstance().getConfig(extensionAppConfigKey);
            Map<String, String> map = new HashMap<>();
            map.put("userId", PmApp.currentUserId());
            map.put("userName", PmApp.getInstance().getLoginUserName());
            map.put("analysisList", GsonUtil.toJson2(AnalysisManager.getInstance().getConfigList()));
            // Without a config the map is still returned, just without baseUrl.
            if (config != null) {
                map.put("baseUrl", config.baseUrl);
            }
            result.success(map);
        } else if (TextUtils.equals("getSAAppInfo", call.method)) {
            NewExtensionManager.Config config = NewExtensionManager.getInstance().getConfig(extensionAppConfigKey);
            Map<String, String> map = new HashMap<>();
            if (config != null) {
                map.put("baseUrl", config.baseUrl);
                map.put("downloadUrl", config.downloadUrl);
            }
            map.put("analysisList", GsonUtil.toJson2(AnalysisManager.getInstance().getConfigList()));
            result.success(map);
        } else if (TextUtils.equals("getPMSAppInfo", call.method)) {
            // 传递用户id，及基础地址
            NewExtensionManager.Config config = NewExtensionManager.getInstance().getConfig(extensionAppConfigKey);
            // Unlike the two branches above, a missing config is reported as the error "NO_CONFIG"
            // instead of a partial map.
            if (config != null) {
                Map<String, String> map = new HashMap<>();
                map.put("userId", PmApp.currentUserId());
                map.put("userName", PmApp.getInstance().getLoginUserName());
                map.put("baseUrl", config.baseUrl);
                map.put("analysisList", GsonUtil.toJson2(AnalysisManager.getInstance().getConfigList()));
                result.success(map);
            } else {
                result.error("NO_CONFIG", "No extension config for " + extensionAppConfigKey, null);
            }
        } else if (TextUtils.equals("getLocation", call.method)) {
            // The result waits in pendingResult; onLocation answers it now or after the permission
            // prompt, and onPermissionsDenied fails it.
            pendingResult = result;
            onLocation();
        } else if (TextUtils.equals("selectLocation", call.method)) {
            // The observer answers once the address picker posts ACTION_SELECT with a MapPoiInfo
            // under this tag.
            rxBusObserver.setResult(result);
            Intent intent = new Intent();
            intent.putExtra("TAG", tag);
            intent.setClass(this, PickAddressActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (TextUtils.equals("selectUsers", call.method)) {
            rxBusObserver.setResult(result);
            // Passing null preferContacts leaves out the extra_contacts list.
            openContactsPicker(null, "选择协作用户");
        } else if (TextUtils.equals("getHelpAppInfo", call.method)) {
            ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
            Map<String, String> map = new HashMap<>();
            map.put("userId", PmApp.currentUserId());
            map.put("userName", PmApp.getInstance().getLoginUserName());
            map.put("baseUrl", String.format("http://%s/lingtalk", profile.fullAddress));
            map.put("downloadUrl", String.format("http://%s/download", profile.fullAddress));
            map.put("apikey", LTLoginManager.getInstance().getLoginInfo().getAppId());
            map.put("securityKey", LTLoginManager.getInstance().getLoginInfo().getSecurityKey());
            map.put("analysisList", GsonUtil.toJson2(AnalysisManager.getInstance().getConfigList()));
            result.success(map);
        } else if (TextUtils.equals("getQuestionnaireAppInfo", call.method)) {
            // Builds the same map as the getHelpAppInfo branch.
            ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
            Map<String, String> map = new HashMap<>();
            map.put("userId", PmApp.currentUserId());
            map.put("userName", PmApp.getInstance().getLoginUserName());
            map.put("baseUrl", String.format("http://%s/lingtalk", profile.fullAddress));
            map.put("downloadUrl", String.format("http://%s/download", profile.fullAddress));
            map.put("apikey", LTLoginManager.getInstance().getLoginInfo().getAppId());
            map.put("securityKey", LTLoginManager.getInstance().getLoginInfo().getSecurityKey());
            map.put("analysisList", GsonUtil.toJson2(AnalysisManager.getInstance().getConfigList()));
            result.success(map);
        } else if (TextUtils.equals("addAnalysis", call.method)) {
            Timber.tag(tag).i("addAnalysis");
            // Missing numeric arguments become -1 below, while a missing stayPageId stays null.
            Integer analysisId = call.argument("analysisId");
            String stayPageId = call.argument("stayPageId");
            Integer stayPageType = call.argument("stayPageType");
            Analysis analysis = new Analysis();
            analysis.setAnalysisId(null == analysisId ? -1 : analysisId);
            analysis.setPlatform("android");
            analysis.setTimestamp(System.currentTimeMillis());
            analysis.setUserId(PmApp.currentUserId());
            analysis.setVersion("7.14.0.03487dd39");
            analysis.setStayPageType(null == stayPageType ? -1 : stayPageType);
            analysis.setStayPageId(stayPageId);
            //统计当前设备系统信息
            if (DeviceUtil.isHarmonyOs()) {
                analysis.setSystem("harmony " + DeviceUtil.getHarmonyVersion());
            } else {
                // When RomUtil reports "unknown", the ROM version is left out, leaving the ROM
                // name plus the Android release.
                if (TextUtils.equals(RomUtil.getRomVersion(), "unknown")) {
                    analysis.setSystem(RomUtil.getRomName() + " " + Build.VERSION.RELEASE);
                } else {
                    analysis.setSystem(RomUtil.getRomName() + " " + RomUtil.getRomVersion() + " " + Build.VERSION.RELEASE);
                }
            }
            // 记录访问信息
            AnalysisManager.getInstance().report2(analysis);
            Timber.tag(tag).i("addAnalysis end");
        }

    }

    /**
     * Set by the getLocation call; answered by onLocation's listener or failed by
     * onPermissionsDenied.
     */
    public MethodChannel.Result pendingResult;

    /**
     * Opens the contact picker limited to people, with up to 8 selections, the current user in the
     * disabled list and extra_hidden_group_ck set. The TAG extra is this activity's tag, which
     * RxBusObserver matches on replies. A non-empty preferContacts is sent as user contacts under
     * extra_contacts.
     */
    public final void openContactsPicker(List<String> preferContacts, String title) {
        Intent intent = new Intent(AppUtils.getAppContext(), NewContactsPickerActivity.class);
        if (!CheckUtils.isEmpty(preferContacts)) {
            ArrayList<Contact> contactList = new ArrayList<>();
            for (String id : preferContacts) {
                contactList.add(new Contact(id, Contact.Type.user));
            }
            intent.putParcelableArrayListExtra("extra_contacts", contactList);
        }
        ArrayList<Contact> disableContacts = new ArrayList<>();
        disableContacts.add(new Contact(PmApp.currentUserId(), Contact.Type.user));
        intent.putParcelableArrayListExtra("extra_disable_contacts", disableContacts);
        intent.putExtra("extra_only_person", true);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_max_select", 8);
        intent.putExtra("extra_hidden_group_ck", true);
        intent.putExtra("TAG", tag);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each check guards one step: the observer exists only after configureFlutterEngine, and
        // its disposable only after onSubscribe.
        if (rxBusObserver != null && RxBusObserver.getDisposable(rxBusObserver) != null && !RxBusObserver.getDisposable(rxBusObserver).isDisposed()) {
            RxBusObserver.getDisposable(rxBusObserver).dispose();
        }
    }

    /**
     * With request code 3005, EasyPermissions calls this method again once both location
     * permissions are granted through the prompt below.
     */
    @AfterPermissionGranted(3005)
    public void onLocation() {
        // With both permissions granted, the map factory's current location answers the pending
        // result with the name, latitude and longitude as strings.
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            SyrorixMap.getMapFactory().getCurrentLocation(new SyrorixMapListener() {
                @Override
                public void onCurrentLocation(MapPoiInfo poi) {
                    Map<String, String> map = new HashMap<>();
                    map.put("name", poi.getName());
                    map.put("latitude", String.valueOf(poi.getLat()));
                    map.put("longitude", String.valueOf(poi.getLng()));
                    // Reads pendingResult when the callback fires, so it answers whichever result
                    // is waiting at that moment.
                    getPendingResult(PmFlutterActivity.this).success(map);
                }

                @Override
                public void onMapPoiClick(MapPoiInfo mapPoiInfo) {

                }

                @Override
                public boolean isHideMap() {
                    return false;
                }
            });
        } else {
            // Asks for both permissions under code 3005, with a message built for fine location.
            EasyPermissions.requestPermissions(this, PmUtils.getPermissionRequestMessage(getContext(), Manifest.permission.ACCESS_FINE_LOCATION), 3005, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Some permissions have been denied
        if (requestCode == 3005 && pendingResult != null) {
            // Fails the waiting getLocation call and clears it, so it cannot be answered twice.
            pendingResult.error("PERMISSION_DENIED", "Location permission denied", null);
            pendingResult = null;
        }
        // A permanently denied permission can no longer be requested, so the dialog sends the user
        // to the app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String[] ps = new String[perms.size()];
            new AppSettingsDialog.Builder(this).setTitle(R.string.permission_settings_title).setRationale(PmUtils.getPermissionSettingsMessage(getContext(), perms.toArray(ps))).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so that EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied and run the 3005 method again.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public static MethodChannel.Result getPendingResult(PmFlutterActivity activity) {
        return activity.pendingResult;
    }

    @Override
    public SplashScreen provideSplashScreen() {
        // The value is -1 when the extra is missing; only positive ids are tried, and an id that
        // loads no drawable falls back to the default splash.
        int id = getIntent().getIntExtra("splash_drawable_id", -1);
        if (id > 0) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), id, getTheme());
            if (drawable != null) {
                return new DrawableSplashScreen(drawable);
            }
        }
        return super.provideSplashScreen();
    }

    public static NewEngineIntentBuilder withNewEngine() {
        // Builds launch intents aimed at this subclass rather than at plain FlutterActivity.
        return new NewEngineIntentBuilder(PmFlutterActivity.class);
    }
}
