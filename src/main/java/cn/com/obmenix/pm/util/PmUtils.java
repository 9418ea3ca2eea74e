/*
 * Static helpers used across the app. They read the login, server-profile and user-setting
 * singletons to decide whether a message should notify, to build permission prompt text and the
 * company logo URL, and to launch screens. The largest path, openProtocolUrl, parses a link and
 * dispatches on its scheme to one of four targets: an in-app native screen, the web view helper, a
 * Flutter screen or a plain system view intent. Any exception on that path becomes a toast. The
 * notification checks combine UserSettingManager switches, the desktop-client silence flag and a
 * notification channel state, and stop at the first false. Per-contact secret flags are read
 * through PrefUtil.
 */
package cn.com.obmenix.pm.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import cn.com.obmenix.pm.manager.AnalysisManager;
import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.MyWindowsClientManager;
import cn.com.obmenix.pm.manager.NewExtensionManager;
import cn.com.obmenix.pm.manager.PMNotificationManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.AppSplashActivity;
import cn.com.obmenix.pm.ui.activity.PmFlutterActivity;
import cn.com.obmenix.pm.ui.activity.SAPreActivity;
import cn.com.obmenix.pm.ui.activity.WebAppOauthActivity;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.syrorix.pms.view.activity.sign.SignActivity;
import com.thefinestartist.builders.ActivityBuilder;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class PmUtils {

    public static boolean isAppFlagEnabled(Context context) {
        return PmApp.getInstance().isFlagEnabled();
    }

    /** True while no screen of the app is in front. */
    public static boolean isAppInBackground(Context context) {
        return !PmApp.getInstance().isInForeground();
    }

    /**
     * Two contacts match only when both are non-null and share type and id; the id comparison goes
     * through TextUtils.equals, so two null ids count as equal, while two null contacts compare as
     * different.
     */
    public static boolean isSameContact(Contact c1, Contact c2) {
        return c1 != null && c2 != null &&
                TextUtils.equals(c1.id, c2.id) &&
                c1.type == c2.type;
    }

    /**
     * Only group and discuss messages can be held back: with do-not-disturb on for that
     * conversation they notify just when isMentioned finds the user or the everyone marker, and
     * every other case returns true. msg must not be null.
     */
    public static boolean shouldNotifyMention(Message msg, Context application, String from) {
        if (msg.type == Contact.Type.group || msg.type == Contact.Type.discuss) {
            if (AppClient.getInstance().getDndManager().isDnd(msg.contactId(), msg.type)) {
                return isMentioned(msg, from);
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public static void removeShortcut(Context context, String shortcutName) {
        // Sends the launcher's uninstall-shortcut broadcast; the shortcut is identified by its
        // name plus an intent carrying the app's start action.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

        // 名字
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

        // 设置关联程序
        Intent launcherIntent = new Intent("cn.com.obmenix.pm.start");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);

        // 发送广播
        context.sendBroadcast(shortcut);
    }

    public static String getCompanyLogoUrl() {
        ServerProfile sp = ServerProfileManager.getInstance().getCurrentProfile();
        LTUser user = LTLoginManager.getInstance().getUser();
        String companyLogoUrl = null;
        if (user != null && !StringUtils.isEmpty(user.getCompany().getLogoPath())) {
            companyLogoUrl = "http://" + sp.fullAddress + "/download" + user.getCompany().getLogoPath();
        }
        return companyLogoUrl;
    }

    public static String getProcessCmdline() {
        try {
            int pid = android.os.Process.myPid();
            File cmdlineFile = new File("/proc/" + pid + "/cmdline");
            BufferedReader br = new BufferedReader(new FileReader(cmdlineFile));
            // trim also strips the NUL characters that separate and end the arguments in the
            // cmdline file; an empty file makes readLine return null, and the catch then turns
            // that into a null result.
            String line = br.readLine().trim();
            br.close();
            return line;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void openAppSettings() {
        Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", AppUtils.getAppContext().getPackageName(), null);
        it.setData(uri);
        try {
            // The app context is used here, and a failure to start the settings screen is only
            // printed, never thrown.
            AppUtils.getAppContext().startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void openAttendance() {
        //启用考勤接口
        boolean hasEnable = UserSettingManager.getInstance(AppUtils.getAppContext()).isExtensionEnabled("native://attendance");
        // When the attendance extension is not enabled for the user, the splash screen opens
        // instead and nothing is passed on.
        if (!hasEnable) {
            new ActivityBuilder(AppSplashActivity.class).start();
            return;
        }
        Map<String, String> params = LTLoginManager.getInstance().buildRequestParams();
        Bundle args = new Bundle();
        // Each login request parameter becomes a string extra of the same name for SignActivity.
        for (Map.Entry<String, String> param : params.entrySet()) {
            args.putString(param.getKey(), param.getValue());
        }
        new ActivityBuilder(SignActivity.class)
                .putExtras(args)
                .start();
    }

    public static boolean isMentioned(Message msg, String from) {
        // Only group and discuss messages can carry mentions. atList is searched as plain text, so
        // the result is true when it contains the given from string or the everyone marker; an
        // empty or null list means no mention.
        if (msg.type == Contact.Type.group || msg.type == Contact.Type.discuss) {
            if (TextUtils.isEmpty(msg.atList)) return false;
            if (msg.atList.contains(from)) return true;
            return msg.atList.contains("All_Members_Id");
        }
        return false;
    }

    public static boolean isSecretContact(Context context, Contact contact) {
        if (contact == null) {
            return false;
        }
        // Secret state is a per-user, per-contact boolean in the BOOLEAN preference file, keyed
        // secret_<current user id>_<contact id>_<type>; an unset key reads as false.
        String key = String.format("secret_%s_%s_%s", PmApp.getCurrentUserId(),
                contact.id,
                contact.type.toString());
        return PrefUtil.getBoolean(context, key);
    }

    @SuppressLint("ObsoleteSdkInt")
    public static int getPlaceholderResId() {
        return R.mipmap.ic_empty_image;
    }

    public static String getAppString(int resId) {
        return AppUtils.getAppContext().getString(resId);
    }

    public static String getAppStringFormatted(int resId, Object... formatArgs) {
        return AppUtils.getAppContext().getString(resId, formatArgs);
    }

    /**
     * Needs notifications on, the phone not silenced for the online desktop client (手机静音) and the
     * message channel enabled; checks stop at the first false.
     */
    public static boolean isMsgNotificationOn() {
        boolean isAppOnBackground = UserSettingManager.getInstance(AppUtils.getAppContext()).isNotificationEnabled();
        if (isAppOnBackground) {
            isAppOnBackground = !MyWindowsClientManager.getInstance().isSilenced();
        }
        if (isAppOnBackground) {
            isAppOnBackground = PMNotificationManager.isChannelEnabled("CHANNEL_MSG");
        }
        return isAppOnBackground;
    }

    public static boolean isMsgNotificationOnWithSetting() {
        // The same chain as isMsgNotificationOn, but gated on sound instead of notifications:
        // first the master sound switch, then the message sound switch, then the silence flag and
        // the message channel.
        boolean isAppOnBackground = UserSettingManager.getInstance(AppUtils.getAppContext()).isSound();
        if (isAppOnBackground) {
            isAppOnBackground = UserSettingManager.getInstance(AppUtils.getAppContext()).isSoundMsg();
        }
        if (isAppOnBackground) {
            isAppOnBackground = !MyWindowsClientManager.getInstance().isSilenced();
        }
        if (isAppOnBackground) {
            isAppOnBackground = PMNotificationManager.isChannelEnabled("CHANNEL_MSG");
        }
        return isAppOnBackground;
    }

    public static boolean isSubNotificationOn() {
        // Same order as isMsgNotificationOn; only the last check differs, using the CHANNEL_SUB
        // channel.
        boolean isAppOnBackground = UserSettingManager.getInstance(AppUtils.getAppContext()).isNotificationEnabled();
        if (isAppOnBackground) {
            isAppOnBackground = !MyWindowsClientManager.getInstance().isSilenced();
        }
        if (isAppOnBackground) {
            isAppOnBackground = PMNotificationManager.isChannelEnabled("CHANNEL_SUB");
        }

        return isAppOnBackground;
    }

    public static boolean isSubNotificationOnWithSetting() {
        // Sound-gated check for CHANNEL_SUB: first the master sound switch, then isSubSound, then
        // the silence flag and the channel.
        boolean isAppOnBackground = UserSettingManager.getInstance(AppUtils.getAppContext()).isSound();
        if (isAppOnBackground) {
            isAppOnBackground = UserSettingManager.getInstance(AppUtils.getAppContext()).isSubSound();
        }
        if (isAppOnBackground) {
            isAppOnBackground = !MyWindowsClientManager.getInstance().isSilenced();
        }
        if (isAppOnBackground) {
            isAppOnBackground = PMNotificationManager.isChannelEnabled("CHANNEL_SUB");
        }
        return isAppOnBackground;
    }

    public static String getPermissionRequestMessage(Context context, String... permissions) {
        StringBuilder sb = new StringBuilder(context.getString(R.string.message_request_permission_msg));
        for (String permission : permissions) {
            // The newline is appended before matching, so an unlisted permission leaves an empty
            // line. Calendar read and write share one label, as do both location permissions. For
            // example, CAMERA plus READ_CALENDAR gives the heading, then a camera line, then a
            // calendar line.
            sb.append("\n");
            if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                sb.append(context.getString(R.string.permission_storage));
            } else if (TextUtils.equals(permission, Manifest.permission.WRITE_CALENDAR) || TextUtils.equals(permission, Manifest.permission.READ_CALENDAR)) {
                sb.append(context.getString(R.string.permission_calendar));
            } else if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
                sb.append(context.getString(R.string.permission_microphone));
            } else if (TextUtils.equals(permission, Manifest.permission.ACCESS_COARSE_LOCATION) || TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION)) {
                sb.append(context.getString(R.string.permission_location));
            } else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                sb.append(context.getString(R.string.permission_camera));
            } else if (TextUtils.equals(permission, Manifest.permission.READ_CONTACTS)) {
                sb.append(context.getString(R.string.permission_contact));
            } else if (TextUtils.equals(permission, Manifest.permission.WRITE_CONTACTS)) {
                sb.append(context.getString(R.string.permission_contact_write));
            } else if (TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)) {
                sb.append(context.getString(R.string.permission_phone));
            }
        }
        return sb.toString();
    }

    public static String getPermissionSettingsMessage(Context context, String... permissions) {
        // Uses the same mapping as getPermissionRequestMessage; only the heading resource differs.
        StringBuilder sb = new StringBuilder(context.getString(R.string.message_request_permission_setting_msg));
        for (String permission : permissions) {
            sb.append("\n");
            if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                sb.append(context.getString(R.string.permission_storage));
            } else if (TextUtils.equals(permission, Manifest.permission.WRITE_CALENDAR) || TextUtils.equals(permission, Manifest.permission.READ_CALENDAR)) {
                sb.append(context.getString(R.string.permission_calendar));
            } else if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
                sb.append(context.getString(R.string.permission_microphone));
            } else if (TextUtils.equals(permission, Manifest.permission.ACCESS_COARSE_LOCATION) || TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION)) {
                sb.append(context.getString(R.string.permission_location));
            } else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                sb.append(context.getString(R.string.permission_camera));
            } else if (TextUtils.equals(permission, Manifest.permission.READ_CONTACTS)) {
                sb.append(context.getString(R.string.permission_contact));
            } else if (TextUtils.equals(permission, Manifest.permission.WRITE_CONTACTS)) {
                sb.append(context.getString(R.string.permission_contact_write));
            } else if (TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)) {
                sb.append(context.getString(R.string.permission_phone));
            }
        }

        return sb.toString();
    }

    /**
     * 打开内部协议链接
     */
    public static void openProtocolUrl(String url) {
        try {
            Timber.tag("PmUtils").i("openProtocolUrl: %s", url);
            Uri uri = Uri.parse(url);
            // getScheme is used here, so authority holds the scheme (native, http, flutter and so
            // on), not the URI authority.
            String authority = uri.getScheme();
            String host = uri.getHost();
            Timber.tag("PmUtils").i("Authority: %s, Host: %s, Path: %s", authority, host, uri.getPath());
            if (TextUtils.equals(authority, "native")) {
                if (TextUtils.equals(host, "questions")) {
                    NewExtensionManager.Config c = NewExtensionManager.getInstance().getConfig("native://questions");
                    // Without an extension config for questions, the link is dropped without any
                    // message.
                    if (c != null) {
                        new ActivityBuilder(WebAppOauthActivity.class).set("extra_appkey", c.appKey)
                                .set("extra_name", "智慧问答")
                                .start();
                    }
                } else if (TextUtils.equals(host, "attendance")) {
                    // The attendance host is reported as an analytics event before openAttendance
                    // runs.
                    AnalysisManager.getInstance().reportEvent(host);
                    openAttendance();
                } else {
                    // Other native hosts go back into this package as a VIEW intent; if no
                    // activity here matches, startActivity throws and the catch shows the failure
                    // toast.
                    Set<String> queryNames = uri.getQueryParameterNames();
                    if (CheckUtils.isEmpty(queryNames)) {
                        if (uri.getLastPathSegment() == null) {
                            uri = Uri.parse(url + "/");
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setPackage(AppUtils.getAppContext().getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppUtils.getAppContext().startActivity(intent);
                    } else {
                        String route = uri.getQueryParameter("route");
                        if (route == null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.setPackage(AppUtils.getAppContext().getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppUtils.getAppContext().startActivity(intent);
                        } else {
                            int qi = url.indexOf("?");
                            if (qi > 0) {
                                url = url.substring(0, qi) + "/" + route + url.substring(qi);
                                Timber.tag("PmUtils").i("openProtocolUrl new: %s", url);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                intent.setPackage(AppUtils.getAppContext().getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppUtils.getAppContext().startActivity(intent);
                            }
                        }
                    }

                }
            } else if (TextUtils.equals(authority, "http") || TextUtils.equals(authority, "https")) {
                // http and https links go to the in-app web view helper with the original string.
                FinestWebViewUtils.openUrl(url);
            } else if (TextUtils.equals(authority, "flutter")) {
                if (TextUtils.equals(host, "sale")) {
                    //特殊处理销售过程插件
                    NewExtensionManager.Config c = NewExtensionManager.getInstance().getConfig("flutter://sale");
                    // The sale plugin opens SAPreActivity with its app key and the full URI as
                    // data, and only when its extension config exists.
                    if (c != null) {
                        new ActivityBuilder(SAPreActivity.class)
                                .set("app_key", c.appKey)
                                .setData(uri)
                                .start();
                    }
                } else {
                    // Other Flutter hosts start a new-engine PmFlutterActivity with the host as
                    // entryPoint; with no query, or an empty route, the default initial route is
                    // kept.
                    Set<String> queryNames = uri.getQueryParameterNames();
                    if (CheckUtils.isEmpty(queryNames)) {
                        AppUtils.getAppContext().startActivity(
                                PmFlutterActivity
                                        .withNewEngine()
                                        .build(AppUtils.getAppContext())
                                        .putExtra("entryPoint", host)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        );
                    } else {
                        String query = uri.getQuery();
                        String route = uri.getQueryParameter("route");
                        if (TextUtils.isEmpty(route)) {
                            AppUtils.getAppContext().startActivity(
                                    PmFlutterActivity
                                            .withNewEngine()
                                            .build(AppUtils.getAppContext())
                                            .putExtra("entryPoint", host)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            );
                        } else {
                            AppUtils.getAppContext().startActivity(
                                    PmFlutterActivity
                                            .withNewEngine()
                                            .initialRoute("/" + route + "?" + query)
                                            .build(AppUtils.getAppContext())
                                            .putExtra("entryPoint", host)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            );
                        }
                    }
                }
            } else {
                // Any other scheme, for example tel or mailto, goes to the system with no package
                // restriction.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtils.getAppContext().startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, including no activity for an intent or a link that cannot be parsed, is
            // logged and shown as the open-fail toast rather than propagated.
            Timber.tag("PmUtils").e(e, "openProtocolUrl failed: %s", url);
            ToastUtil.showLongResource(AppUtils.getAppContext(), R.string.open_fail);
        }
    }

    /**
     * 替换硬编码地址
     */
    public static String replaceServerAddress(String from) {
        String old = "203.0.113.10:8090";
        if (StringUtils.isEmpty(old)) {
            return from;
        }
        // Empty input and the literal text "null" come back untouched. Otherwise every occurrence
        // of the fixed host:port literal is replaced with the current profile's fullAddress.
        if (!StringUtils.isEmpty(from)&&!TextUtils.equals("null",from)) {
            return from.replace(old, ServerProfileManager.getInstance().getCurrentProfile().fullAddress);
        }
        return from;
    }

    public static boolean isCrashReportEnabled() {
        String sendCrash2Dev = PmApp.getInstance().getConfigValue("send_crash_to_dev");
        // Only the exact config value "1" enables crash reports; a missing value or any other text
        // means disabled.
        return TextUtils.equals("1", sendCrash2Dev);
    }
}
