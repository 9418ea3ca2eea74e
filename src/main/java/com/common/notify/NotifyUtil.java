/*
 * Keeps the application context in a static field that BaseBuilder reads and that every post or
 * cancel goes through via manager(). show, cancel and cancelAll do nothing until init has stored a
 * context. ChannelEntity describes a channel, and channels are created or deleted only on Android
 * 8.0 and later.
 */
package com.common.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Posts and cancels notifications and manages their channels. init must run first (it keeps the
 * application context).
 */
public class NotifyUtil {

    public static Context context;

    /** Keeps the context and creates the given channels (API 26+). */
    public static void init(Context appContext, List<ChannelEntity> channels) {
        // Stored before the version check, so init is still required on older versions for posting
        // to work.
        context = appContext.getApplicationContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || channels == null) return;
        NotificationManager manager = manager();
        for (ChannelEntity entity : channels) {
            NotificationChannel channel = new NotificationChannel(entity.id, entity.name, entity.importance);
            channel.enableVibration(entity.enableVibration);
            channel.enableLights(entity.enableLights);
            channel.setShowBadge(entity.showBadge);
            // Creating a channel with an id that already exists does not reset settings the user
            // has changed.
            manager.createNotificationChannel(channel);
        }
    }

    /** Deletes the given channels (API 26+). */
    public static void deleteChannels(Context appContext, List<ChannelEntity> channels) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || channels == null) return;
        // Uses the context passed in, so this works even if init never ran.
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        for (ChannelEntity entity : channels) {
            manager.deleteNotificationChannel(entity.id);
        }
    }

    public static void show(int id, Notification notification) {
        NotificationManager manager = manager();
        // Reusing an id replaces the notification already shown under it.
        if (manager != null) manager.notify(id, notification);
    }

    public static void cancel(int id) {
        NotificationManager manager = manager();
        if (manager != null) manager.cancel(id);
    }

    public static void cancelAll() {
        NotificationManager manager = manager();
        if (manager != null) manager.cancelAll();
    }

    static NotificationManager manager() {
        // Null before init, which makes the callers above skip their work.
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A channel: id, name, importance, enableVibration, enableLights, showBadge.
     */
    public static class ChannelEntity {
        public String id;
        public String name;
        /**
         * Passed unchecked to NotificationChannel, which expects a NotificationManager importance
         * constant.
         */
        public int importance;
        public boolean enableVibration;
        public boolean enableLights;
        public boolean showBadge;
    }
}
