/*
 * Posts the app's notifications on fixed channels and updates the launcher badge. On Android O and
 * later the static block fills channelEntities with five channel definitions, which init hands to
 * NotifyUtil to create and deleteChannels to remove; below O the list stays empty. Each show
 * method builds a NormalBuilder for one channel id, chains icon, text, priority and intent
 * settings, and posts it under the caller's notification id or a fixed one.
 */
package cn.com.obmenix.pm.manager;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.ui.activity.Main_Activity;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pm.util.ShortcutBadgeUtil;

import com.common.notify.BaseBuilder;
import com.common.notify.NormalBuilder;
import com.common.notify.NotifyUtil;
import com.thefinestartist.utils.etc.APILevel;
import com.thefinestartist.utils.service.ServiceUtil;
import com.yuyh.library.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PMNotificationManager {
    
    /**
     * Filled once during class initialization; the ids given to NormalBuilder in the show methods
     * are the ones defined here.
     */
    public static List<NotifyUtil.ChannelEntity> channelEntities = new ArrayList<>();
    
    static {
        if (APILevel.require(Build.VERSION_CODES.O)) {
            NotifyUtil.ChannelEntity channel1 = new NotifyUtil.ChannelEntity();
            channel1.id = "CHANNEL_MSG";
            channel1.name = "聊天消息";
            // Only the message channel uses default importance, and the others are low. Only the
            // notice channel turns on vibration and lights, and the last two channels hide the
            // badge.
            channel1.importance = NotificationManager.IMPORTANCE_DEFAULT;
            channel1.enableVibration = false;
            channel1.enableLights = false;
            channel1.showBadge = true;
            channelEntities.add(channel1);
            
            NotifyUtil.ChannelEntity channel2 = new NotifyUtil.ChannelEntity();
            channel2.id = "CHANNEL_SUB";
            channel2.name = "订阅号消息";
            channel2.importance = NotificationManager.IMPORTANCE_LOW;
            channel2.enableVibration = false;
            channel2.enableLights = false;
            channel2.showBadge = true;
            channelEntities.add(channel2);
            
            NotifyUtil.ChannelEntity channel3 = new NotifyUtil.ChannelEntity();
            channel3.id = "CHANNEL_NOTICE";
            channel3.name = "通知消息";
            channel3.importance = NotificationManager.IMPORTANCE_LOW;
            channel3.enableVibration = true;
            channel3.enableLights = true;
            channel3.showBadge = true;
            channelEntities.add(channel3);
            
            NotifyUtil.ChannelEntity channel4 = new NotifyUtil.ChannelEntity();
            channel4.id = "CHANNEL_BACK_RUNNING";
            channel4.name = "常驻消息";
            channel4.importance = NotificationManager.IMPORTANCE_LOW;
            channel4.enableVibration = false;
            channel4.enableLights = false;
            channel4.showBadge = false;
            channelEntities.add(channel4);
            
            NotifyUtil.ChannelEntity channel5 = new NotifyUtil.ChannelEntity();
            channel5.id = "CHANNEL_WEB";
            channel5.name = "文件分享服务";
            channel5.importance = NotificationManager.IMPORTANCE_LOW;
            channel5.enableVibration = false;
            channel5.enableLights = false;
            channel5.showBadge = false;
            channelEntities.add(channel5);
        }
    }
    
    /**
     * Returns true whenever the check against Build.VERSION_CODES.O fails. Otherwise a channel
     * counts as off when it does not exist or its importance is IMPORTANCE_NONE.
     */
    public static boolean isChannelEnabled(String id) {
        if (!APILevel.require(Build.VERSION_CODES.O)) {
            return true;
        }
        NotificationManager manager = (NotificationManager) ServiceUtil.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(id);
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }
    
    public static void showBackRunningNotification(String title, String text, PendingIntent pendingIntent, int notification_id) {
        BaseBuilder builder = new NormalBuilder("CHANNEL_BACK_RUNNING");
        // Ongoing and not auto-cancelled, so the user cannot swipe it away; it stays until
        // cancelled by its id.
        builder.setBase(2131230849, title, text).setTicker(text).setPriority(Notification.PRIORITY_LOW).setLargeIcon(2131230848).setContentIntent(pendingIntent).setSubText("PM").setOngoing().setId(notification_id);
        builder.show();
    }
    
    public static void showMessageNotification(int notification_id, int icon, Bitmap largeBitmap, String title, String text, String ticker, PendingIntent pendingIntent, int messageCount) {
        BaseBuilder builder = new NormalBuilder("CHANNEL_MSG");
        // Auto-cancel removes it when tapped. The caller's id lets a later message post replace
        // the one already shown.
        builder.setBase(icon, title, text).setTicker(ticker).setPriority(Notification.PRIORITY_HIGH).setBadgeIconType(Notification.BADGE_ICON_LARGE).setLargeIcon(largeBitmap).setAutoCancel().setContentIntent(pendingIntent).setId(notification_id);
        // For the one manufacturer this check names, the count is set by reflection on a private
        // extraNotification field of the built Notification, and the result is posted directly. If
        // the field or its setMessageCount method is missing, or any call throws, the stack trace
        // is printed and the builder posts the plain notification, so it still shows without the
        // count.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            try {
                Notification notification = builder.build().getNotification();
                Field field = notification.getClass().getDeclaredField("extraNotification");
                Object extraNotification = field.get(notification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, messageCount);
                NotifyUtil.show(notification_id, notification);
            } catch (Exception e) {
                e.printStackTrace();
                builder.show();
            }
        } else {
            builder.show();
        }
    }
    
    public static void showNoticeNotification(String title, String text, PendingIntent pendingIntent, int notification_id) {
        BaseBuilder builder = new NormalBuilder("CHANNEL_NOTICE");
        builder.setBase(2131230849, title, text).setTicker(text).setPriority(Notification.PRIORITY_LOW).setLargeIcon(R.drawable.ic_notice).setAutoCancel().setContentIntent(pendingIntent).setDefaults(true, true, true).setId(notification_id);
        builder.show();
    }
    
    public static void showWelcomeNotification() {
        // A fixed id: cancelling and then posting again leaves at most one welcome notice.
        final int notification_id = 10002;
        NotifyUtil.cancel(notification_id);
        
        Application app = PmApp.getInstance();
        Context context = app.getApplicationContext();
        
        final Intent intent = new Intent();
        intent.setClass(context, Main_Activity.class);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TOP
        // brings an existing Main_Activity forward and closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // showSubNotification uses the same request code 0 and an equal intent, so both share one
        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        BaseBuilder builder = new NormalBuilder("CHANNEL_SUB");
        builder.setBase(2131230849, app.getString(R.string.ico_su), PmUtils.getAppString(R.string.tip_led_welcome)).setTicker(PmUtils.getAppString(R.string.tip_led_welcome)).setPriority(Notification.PRIORITY_HIGH).setBadgeIconType(Notification.BADGE_ICON_LARGE).setLargeIcon(2131230848).setAutoCancel().setContentIntent(pendingIntent).setId(notification_id);
        builder.show();
        
        // The badge becomes the count ShortcutBadgeUtil reports plus the subscription manager's
        // unread count; with 3 and 2 the launcher shows 5.
        int count = ShortcutBadgeUtil.getCount(AppUtils.getAppContext());
        ShortcutBadger.applyCount(AppUtils.getAppContext(), (count + AppClient.getInstance().getLTSubscriptionManager().getUnreadCount()));
    }
    
    public static void showSubNotification(String title, String text) {
        // A fixed id distinct from the welcome notice, so posting one does not replace the other.
        final int notification_id = 10005;
        NotifyUtil.cancel(notification_id);
        
        Application app = PmApp.getInstance();
        Context context = app.getApplicationContext();
        
        final Intent intent = new Intent();
        intent.setClass(context, Main_Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        BaseBuilder builder = new NormalBuilder("CHANNEL_SUB");
        builder.setBase(2131230849, title, text).setTicker(text).setPriority(Notification.PRIORITY_HIGH).setBadgeIconType(Notification.BADGE_ICON_LARGE).setLargeIcon(2131230848).setAutoCancel().setContentIntent(pendingIntent).setId(notification_id);
        builder.show();
        
        int count = ShortcutBadgeUtil.getCount(AppUtils.getAppContext());
        // Same badge sum as in showWelcomeNotification.
        ShortcutBadger.applyCount(AppUtils.getAppContext(), (count + AppClient.getInstance().getLTSubscriptionManager().getUnreadCount()));
    }
    
    public static void cancelNotification(int notificationId) {
        NotifyUtil.cancel(notificationId);
    }

    /** Creates the channels above and keeps the application context for posting. */
    public static void init(Context context) {
        NotifyUtil.init(context, channelEntities);
    }

    public static void showNotification(String title, String text, PendingIntent pendingIntent, int notification_id) {
        // Posts on the notice channel with the notice icon.
        showNoticeNotification(title, text, pendingIntent, notification_id);
    }

    public static void cancel(int notificationId) {
        cancelNotification(notificationId);
    }
    
    public static void deleteChannels(Context context) {
        // Below O, channelEntities is empty, so an empty list is passed.
        NotifyUtil.deleteChannels(context, channelEntities);
    }
}
