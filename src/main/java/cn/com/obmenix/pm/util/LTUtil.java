package cn.com.obmenix.pm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import cn.com.obmenix.pm.ui.activity.PmSplashActivity;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

/**
 * App-wide helpers of the login path: the password digest sent to the server, screen starts,
 * logout/restart, system contacts and the debug log switches (AboutActivity's "Tcp"/"Http" logs).
 */
public class LTUtil {

    public static final String KEY_TCP_LOG = "key_tcp_log";
    public static final String KEY_HTTP_LOG = "key_http_log";
    /** Config value listing (comma separated) the uids that send system notices. */
    public static final String CONFIG_SYSTEM_UIDS = "system_uids";
    public static final String DEFAULT_SYSTEM_UID = "system";

    public static volatile boolean tcpLogEnabled;
    public static volatile boolean httpLogEnabled;

    public static void init() {
        applyLogSettings();
    }

    /** Takes the log switches from the preferences. */
    public static void applyLogSettings() {
        Context context = PmApp.getInstance();
        if (context == null) {
            return;
        }
        tcpLogEnabled = PrefUtil.getBoolean(context, KEY_TCP_LOG);
        httpLogEnabled = PrefUtil.getBoolean(context, KEY_HTTP_LOG);
    }

    /** What the core socket received, when the Tcp log is on. */
    public static void logReceivedData(String data) {
        if (tcpLogEnabled) {
            Timber.tag("LTTcp").d("<< %s", data);
        }
    }

    public static void logDebug(String msg) {
        Timber.tag("LTUtil").d(msg);
    }

    ///////////////////////////////////////////////////////////////////////////
    // passwords
    ///////////////////////////////////////////////////////////////////////////

    /** The password as the server takes it: MD5 of its UTF-8 bytes, lower-case hex. */
    public static String encryptPassword(String pwd) {
        if (pwd == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pwd.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encryptPwd(String pwd) {
        return encryptPassword(pwd);
    }

    public static String encodePassword(String pwd) {
        return encryptPassword(pwd);
    }

    ///////////////////////////////////////////////////////////////////////////
    // contacts
    ///////////////////////////////////////////////////////////////////////////

    /** A user contact that is the server's notice sender, not a person. */
    public static boolean isSystemContact(Contact contact) {
        if (contact == null || contact.type != Contact.Type.user || TextUtils.isEmpty(contact.id)) {
            return false;
        }
        String configured = PmApp.getInstance() == null ? null : PmApp.getInstance().getConfigValue(CONFIG_SYSTEM_UIDS);
        if (TextUtils.isEmpty(configured)) {
            return DEFAULT_SYSTEM_UID.equals(contact.id);
        }
        for (String uid : configured.split(",")) {
            if (contact.id.equals(uid.trim())) {
                return true;
            }
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // screens
    ///////////////////////////////////////////////////////////////////////////

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Starts the screen as the only one of a new task (e.g. the main screen after an update). */
    public static void launchActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void goToLogin(Context context) {
        launchActivity(context, PmLoginActivity.class);
    }

    /** After the session ended: back to the login screen. */
    public static void handleLogout(Context context) {
        goToLogin(context);
    }

    public static void onLogout(Context context) {
        handleLogout(context);
    }

    /** Starts the app again from its launcher screen. */
    public static void restartApp(Context context) {
        launchActivity(context, PmSplashActivity.class);
    }
}
