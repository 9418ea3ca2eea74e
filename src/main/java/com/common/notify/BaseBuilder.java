/*
 * Collects notification settings through chained setters and turns them into a NotificationCompat
 * notification on the channel given at construction. build() reads NotifyUtil.context, so
 * NotifyUtil.init must run first. Subclasses add their look in style(), which build() calls after
 * all common fields are set. The result is cached: getNotification() builds only when nothing is
 * cached, while show() always rebuilds and then posts under the id from setId(), which is 0 if
 * never set.
 */
package com.common.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

/**
 * Collects a notification's parts on one channel; build() builds it, show() builds and posts it under
 * the id given to setId().
 */
public abstract class BaseBuilder {

    /**
     * On Android 8.0 and later the channel must already exist, for example created by
     * NotifyUtil.init, or the system does not show the notification.
     */
    protected final String channelId;
    protected int smallIcon;
    protected CharSequence title;
    protected CharSequence content;
    protected CharSequence ticker;
    protected CharSequence subText;
    /**
     * Applies before Android 8.0; from 8.0 the channel's importance decides.
     */
    protected int priority = NotificationCompat.PRIORITY_DEFAULT;
    protected int badgeIconType = NotificationCompat.BADGE_ICON_NONE;
    /**
     * 0 means no resource; a Bitmap given to setLargeIcon(Bitmap) takes precedence over it.
     */
    protected int largeIconRes;
    protected Bitmap largeIcon;
    protected PendingIntent contentIntent;
    protected boolean autoCancel;
    protected boolean ongoing;
    protected int defaults;
    protected int id;
    protected Notification notification;

    public BaseBuilder(String channelId) {
        this.channelId = channelId;
    }

    public BaseBuilder setBase(int smallIcon, CharSequence title, CharSequence content) {
        this.smallIcon = smallIcon;
        this.title = title;
        this.content = content;
        return this;
    }

    public BaseBuilder setTicker(CharSequence ticker) {
        this.ticker = ticker;
        return this;
    }

    public BaseBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public BaseBuilder setBadgeIconType(int badgeIconType) {
        this.badgeIconType = badgeIconType;
        return this;
    }

    public BaseBuilder setLargeIcon(int largeIconRes) {
        this.largeIconRes = largeIconRes;
        return this;
    }

    public BaseBuilder setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public BaseBuilder setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public BaseBuilder setSubText(CharSequence subText) {
        this.subText = subText;
        return this;
    }

    /** Removed when tapped. */
    public BaseBuilder setAutoCancel() {
        // This builder has no way to turn the flag off again once it is set.
        this.autoCancel = true;
        return this;
    }

    /** Sticky: the user can't swipe it away. */
    public BaseBuilder setOngoing() {
        this.ongoing = true;
        return this;
    }

    public BaseBuilder setDefaults(boolean sound, boolean vibrate, boolean lights) {
        // The chosen flags are ORed together: sound and lights give DEFAULT_SOUND | DEFAULT_LIGHTS
        // = 1 | 4 = 5, and all false gives 0, meaning no defaults.
        defaults = (sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0)
                | (lights ? Notification.DEFAULT_LIGHTS : 0);
        return this;
    }

    public BaseBuilder setId(int id) {
        this.id = id;
        return this;
    }

    /** Builds the notification from what was set so far. */
    public BaseBuilder build() {
        if (NotifyUtil.context == null) {
            throw new IllegalStateException("NotifyUtil.init was not called");
        }
        // setWhen uses the build time, so each show() refreshes the timestamp.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(NotifyUtil.context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setSubText(subText)
                .setPriority(priority)
                .setBadgeIconType(badgeIconType)
                .setContentIntent(contentIntent)
                .setAutoCancel(autoCancel)
                .setOngoing(ongoing)
                .setDefaults(defaults)
                .setWhen(System.currentTimeMillis());
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        } else if (largeIconRes != 0) {
            // Decoded on every build; if the resource can't be decoded the result is null and no
            // large icon is set.
            builder.setLargeIcon(BitmapFactory.decodeResource(NotifyUtil.context.getResources(), largeIconRes));
        }
        // Runs after the common fields, so a subclass can override any of them.
        style(builder);
        notification = builder.build();
        return this;
    }

    public Notification getNotification() {
        // Builds only the first time; setter calls after that have no effect until build() or
        // show() runs.
        if (notification == null) build();
        return notification;
    }

    /** Builds and posts. */
    public void show() {
        build();
        // A notification posted again under the same id replaces the one already shown.
        NotifyUtil.show(id, notification);
    }

    protected abstract void style(NotificationCompat.Builder builder);
}
