/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library): only the members this app calls. */
package com.yuyh.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;

import com.yuyh.library.utils.PackageUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * On an uncaught exception, starts the app's error activity (the activity of this package whose
 * intent filter has ACTION_ERROR) in a new task with the stack trace, the activity to restart
 * (the one with ACTION_RESTART, else the launcher activity) and a device signature as extras, then
 * ends the process. Without an error activity, or on a second crash within 3 s (the error screen
 * itself failing), the exception goes to the handler that was installed before.
 */
public final class CustomActivityOnCrash {

    private static final String ACTION_ERROR = "cat.ereza.customactivityoncrash.ERROR";
    private static final String ACTION_RESTART = "cat.ereza.customactivityoncrash.RESTART";
    private static final String EXTRA_STACK_TRACE = "com.yuyh.library.EXTRA_STACK_TRACE";
    private static final String EXTRA_RESTART_ACTIVITY_CLASS = "com.yuyh.library.EXTRA_RESTART_ACTIVITY_CLASS";
    private static final String EXTRA_EVENT_LISTENER = "com.yuyh.library.EXTRA_EVENT_LISTENER";
    private static final String EXTRA_SIGNATURE = "signature";
    private static final String PREFS = "custom_activity_on_crash";
    private static final String KEY_LAST_CRASH = "last_crash_timestamp";
    private static final int MAX_STACK_TRACE = 128 * 1024;

    /** Told when the error screen restarts or closes the app. */
    public interface EventListener extends Serializable {
        void onRestartAppFromErrorActivity();

        void onCloseAppFromErrorActivity();
    }

    private CustomActivityOnCrash() {
    }

    public static void install(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(app, previous));
    }

    private static final class Handler implements Thread.UncaughtExceptionHandler {
        private final Context context;
        private final Thread.UncaughtExceptionHandler previous;

        Handler(Context context, Thread.UncaughtExceptionHandler previous) {
            this.context = context;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Class<? extends Activity> errorActivity = findActivity(context, ACTION_ERROR);
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            boolean repeated = now - prefs.getLong(KEY_LAST_CRASH, 0) < 3000;
            prefs.edit().putLong(KEY_LAST_CRASH, now).commit();
            if (errorActivity == null || repeated) {
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
                return;
            }
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            String stackTrace = trace.toString();
            if (stackTrace.length() > MAX_STACK_TRACE) {
                stackTrace = stackTrace.substring(0, MAX_STACK_TRACE - 20) + "\n... (truncated)";
            }
            HashMap<String, String> signature = new HashMap<>();
            signature.put("versionName", PackageUtils.getVersionName(context));
            signature.put("manufacturer", Build.MANUFACTURER);
            signature.put("model", Build.MODEL);
            signature.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
            Intent intent = new Intent(context, errorActivity)
                    .putExtra(EXTRA_STACK_TRACE, stackTrace)
                    .putExtra(EXTRA_RESTART_ACTIVITY_CLASS, restartActivity(context))
                    .putExtra(EXTRA_SIGNATURE, signature)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            Process.killProcess(Process.myPid());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> findActivity(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (found == null || found.isEmpty()) return null;
        try {
            return (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> restartActivity(Context context) {
        Class<? extends Activity> restart = findActivity(context, ACTION_RESTART);
        if (restart != null) return restart;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) return null;
        try {
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getRestartActivityClass(Intent intent) {
        return (Class<? extends Activity>) intent.getSerializableExtra(EXTRA_RESTART_ACTIVITY_CLASS);
    }

    public static EventListener getEventListener(Intent intent) {
        return (EventListener) intent.getSerializableExtra(EXTRA_EVENT_LISTENER);
    }

    /** The crash report: app version, date, device, Android version, then the stack trace. */
    public static String getErrorDetails(Context context, Intent intent) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return "Build version: " + PackageUtils.getVersionName(context) + "\n"
                + "Current date: " + date + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "OS version: Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n\n"
                + "Stack trace:\n" + intent.getStringExtra(EXTRA_STACK_TRACE);
    }

    /** Restarts the app with the intent (in a new task) and ends this process. */
    public static void restartApplication(Activity activity, Intent intent, EventListener listener) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (listener != null) {
            listener.onRestartAppFromErrorActivity();
        }
        activity.finish();
        activity.startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    /** Closes the error screen and ends this process. */
    public static void closeApplication(Activity activity, EventListener listener) {
        if (listener != null) {
            listener.onCloseAppFromErrorActivity();
        }
        activity.finish();
        Process.killProcess(Process.myPid());
    }
}
