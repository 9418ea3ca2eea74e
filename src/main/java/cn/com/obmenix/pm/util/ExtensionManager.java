/*
 * Finds extension packages on the device and asks the selected web server whether newer versions
 * exist. A singleton keeps the current set in apps, keyed by package name; refreshApps rebuilds
 * that map from PackageManager and assigns it, and getApps and getAppList return copies of its
 * values in insertion order. checkUpdates is separate from the map: it sends one blocking HTTP
 * request per given app, writes the advertised version data straight into those ExtensionApp
 * objects, and returns the package names that received it. Because requests run synchronously
 * through execute, checkUpdates has to be called off the Android main thread.
 */
package cn.com.obmenix.pm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.util.MyLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ExtensionManager {

    /**
     * Putting a package that is already present keeps its first position but stores the later
     * object.
     */
    public LinkedHashMap<String, ExtensionApp> apps;

    public List<String> checkUpdates(Context context, List<ExtensionApp> list) {

        List<String> result = new LinkedList<>();
        // A null list yields an empty result with no network calls.
        if (list == null)
            return result;

        ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
        // Without a selected server profile nothing is queried and the result is empty.
        if (profile == null) {
            MyLog.warn("ExtensionManager", "failed to check extension updates, web server not configured");
            return result;
        }

        // Iteration runs over a snapshot of the list, but the elements are the caller's own
        // objects, so the update fields set below are visible to the caller.
        List<ExtensionApp> clonedList = new CopyOnWriteArrayList<>(list);
        // 网络请求查询拓展插件的版本号信息
        PmApi api = PmApp.getInstance().getRetrofit().create(PmApi.class);
        for (ExtensionApp app : clonedList) {
            String pkg = app.getPackageName();
            try {
                // The request path ends with the package name, e.g. ".../app/version/com.x.y" on
                // the profile's address.
                String url = String.format(
                        "http://%s/lingtalk/service/app/version/%s",
                        profile.fullAddress, pkg);
                MyLog.info("ExtensionManager", "check updates " + url);
                Response<ResponseBody> response = api.sendRequest(url).execute();
                // A non-success HTTP status skips the app silently and leaves its fields
                // unchanged.
                if (response.isSuccessful()) {
                    String resp = response.body().string();
                    MyLog.info("ExtensionManager", "check updates response: " + resp);
                    JSONObject python = new JSONObject(resp);
                    JSONObject version = null;
                    // "version" counts as absent when the key is missing, empty or the text
                    // "null", which is what getString gives for a JSON null.
                    if (!(python.has("version") && !TextUtils.isEmpty(python.getString("version")) && !TextUtils
                            .equals("null", python.getString("version")))) {
                        version = null;
                    } else {
                        version = python.getJSONObject("version");
                    }
                    // code, name and url are all required before anything is written; message is
                    // optional and defaults to an empty string.
                    if (version != null && version.has("code") && version.has("name") && version.has("url")) {
                        app.newVersionCode = version.getInt("code");
                        app.newVersionName = version.getString("name");
                        app.downloadUrl = PmUtils.replaceServerAddress(version.getString("url"));
                        app.updateMessage = version.has("message") ? version.getString("message") : "";
                        result.add(pkg);
                    }
                }
            } catch (IOException | JSONException e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Label and icon come from PackageManager; size is the APK file length in bytes and stays 0
     * when there is no public source path.
     */
    public final ExtensionApp createExtensionApp(Context context, PackageInfo packageInfo) {
        ExtensionApp app = new ExtensionApp();
        app.setLabel(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        app.setPackageName(packageInfo.packageName);
        app.setVersionName(packageInfo.versionName);
        app.setVersionCode(packageInfo.versionCode);
        app.setIcon(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
        if (packageInfo.applicationInfo.publicSourceDir != null) {
            app.setSize(new File(packageInfo.applicationInfo.publicSourceDir).length());
        }
        return app;
    }

    public List<ExtensionApp> getApps(Context context) {
        // Forces a full rescan on every call instead of reusing the cached map.
        refreshApps(context, true);
        return getAppList();
    }

    public final void refreshApps(Context context, boolean needRefresh) {
        // With needRefresh false the cached map is reused unless it is empty, in which case the
        // device is scanned again.
        if (needRefresh || apps.isEmpty()) {
            LinkedHashMap<String, ExtensionApp> appList = new LinkedHashMap<>();

            List<PackageInfo> pkgs = context.getPackageManager().getInstalledPackages(PackageManager
                    .GET_PERMISSIONS);

            boolean enable = TextUtils.equals("1", PmApp.getInstance().getConfigValue("enable_pstore_app"));
            for (PackageInfo pkg : pkgs) {
                // The first pass keeps non-system packages that request at least one permission;
                // packages requesting none are skipped here.
                if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && pkg.requestedPermissions != null) {
                    boolean hasPermission = false;
                    for (String perm : pkg.requestedPermissions) {
                        if ("obmenix.pstore.permission.APP".equals(perm)) {
                            hasPermission = true;
                            break;
                        }
                    }

                    // The app itself is never listed as its own extension.
                    if (!pkg.packageName.equals(context.getPackageName())) {
                        ExtensionApp app = createExtensionApp(context, pkg);
                        // Listed packages are enabled only when config "enable_pstore_app" is "1"
                        // and they request the extension permission; the rest appear disabled.
                        app.enabled = enable && hasPermission;
                        appList.put(pkg.packageName, app);
                    }
                }
            }

            // The second pass adds packages with an activity for this action and category, system
            // ones included, and enables them on the config flag alone. A package found by both
            // passes is replaced by this entry.
            Intent intent = new Intent("pstore.intent.action.MAIN");
            intent.addCategory("pstore.intent.category.APP");
            List<ResolveInfo> activities =
                    context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            if (activities != null && !activities.isEmpty()) {
                for (ResolveInfo info : activities) {
                    try {
                        PackageInfo pkgInfo = context.getPackageManager().getPackageInfo
                                (info.activityInfo.packageName, PackageManager.GET_PERMISSIONS);
                        if (pkgInfo != null && !pkgInfo.packageName.equals(context.getPackageName())) {
                            ExtensionApp app = createExtensionApp(context, pkgInfo);
                            app.enabled = enable;
                            appList.put(pkgInfo.packageName, app);
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The new map is built fully before it is assigned, so a rescan replaces apps instead
            // of adding to it.
            apps = appList;
        }
    }

    private ExtensionManager() {
        apps = new LinkedHashMap<>();
    }

    public static ExtensionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE when this holder class is first used, which happens in the first
     * getInstance call.
     */
    public static class SingletonHolder {
        public static final ExtensionManager INSTANCE = new ExtensionManager();
    }

    public final List<ExtensionApp> getAppList() {
        // Returns a new list, so callers can reorder or trim it without touching apps; the
        // ExtensionApp objects are shared.
        return new ArrayList<>(apps.values());
    }
}
