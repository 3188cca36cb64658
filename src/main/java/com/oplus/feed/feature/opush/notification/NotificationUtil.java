/*
 * Posts, schedules and cancels the app's notifications. Each show method sets the notification id
 * from IndexControl and the source type on the entity, picks a channel from
 * NotificationChannelUtil, and hands off to postNotification. postNotification checks permission,
 * adds click and delete PendingIntents, and posts either at once or after ImageLoader returns
 * bitmaps. A positive delay sets an alarm instead; its intent comes back through
 * NotificationHandler, which calls scheduleNotification again with zero delay.
 */
package com.oplus.feed.feature.opush.notification;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.oplus.feed.base.log.LogUtils;
import com.oplus.feed.feature.opush.OPushManager;
import com.oplus.feed.feature.opush.R;
import com.oplus.feed.feature.opush.id.IndexControl;
import com.oplus.feed.feature.opush.utils.ImageLoader;

public class NotificationUtil {

    /**
     * Rebuilds a PendingIntent with the alarm's request code, component, package and action;
     * extras play no part in matching, so no entity is needed.
     */
    public static void cancelScheduledAlarm(Context context) {
        // 使用系统的 AlarmManager 来取消定时通知
        PendingIntent alarmIntent = PendingIntentUtil.createScheduledIntent(context, IndexControl.scheduledNotificationId);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(alarmIntent);
    }

    public static boolean hasNotificationPermission(Context context) {
        // 判断是否授予通知权限
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void cancelNotification(Context context, int notificationId) {
        // 使用系统的 NotificationManager 来取消已显示的通知
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.cancel(notificationId);
    }

    /**
     * Returns the icon resource declared for this package, or the bundled launcher mipmap if the
     * package lookup fails.
     */
    public static int getAppIcon(Context context) {
        int iconResId = 0;
        try {
            // 获取应用的 ApplicationInfo
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            // 获取应用图标的资源 ID
            iconResId = applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            // 如果找不到包名，返回默认图标
            iconResId = R.mipmap.ic_launcher_mindy;
            LogUtils.logWarn("OPushManager", "load app icon failed:" + e.getMessage());
        }
        return iconResId;
    }

    public static void createDefaultChannel(Context context) {
        NotificationChannelUtil.latestPostChannel(context);
    }

    public static void showNotificationWithImages(NotificationEntity entity,
                                                  NotificationCompat.Builder builder,
                                                  NotificationManagerCompat notificationManager,
                                                  int notificationId,
                                                  Bitmap loadIcon,
                                                  Bitmap loadPic) { // 处理加载结果

        // Each image is applied only when its URL was set and its bitmap loaded, so failed loads
        // still post a plain text notification.
        if (!TextUtils.isEmpty(entity.getIconUrl()) && loadIcon != null) {
            builder.setLargeIcon(loadIcon);
        }

        if (!TextUtils.isEmpty(entity.getPictureUrl()) && loadPic != null) {
            NotificationCompat.BigPictureStyle b = new NotificationCompat.BigPictureStyle()
                    .bigPicture(loadPic);
            builder.setStyle(b);
        }

        // 使用系统的 NotificationManager 来显示通知
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Returns notificationId once posting is arranged, even when the actual post waits for images,
     * and returns -1 without permission. The entity is serialized into the click and delete
     * intents here, so its id and source type must be set before the call.
     */
    public static int postNotification(Context context, int notificationId,
                                       NotificationEntity entity, NotificationChannel channel) {
        // 检查通知权限
        if (!NotificationUtil.hasNotificationPermission(context)) {
            OPushManager.getInstance().onPushStart();
            return -1;
        }

        // notificationId doubles as the request code with FLAG_UPDATE_CURRENT, so reposting under
        // the same id replaces the entity JSON in the earlier PendingIntents.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel.getId())
                .setSmallIcon(NotificationUtil.getAppIcon(context))
                .setContentTitle(entity.getTitle())
                .setContentText(entity.getContent())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)  // 数字0
                .setContentIntent(PendingIntentUtil.createClickIntent(context, notificationId, entity))
                .setDeleteIntent(PendingIntentUtil.createDeleteIntent(context, notificationId, entity))
                .setAutoCancel(true);

        // 创建通知管理器
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (TextUtils.isEmpty(entity.getIconUrl()) &&
                TextUtils.isEmpty(entity.getPictureUrl())) {
            // 使用系统的 NotificationManager 来显示通知
            notificationManager.notify(notificationId, builder.build());

        } else {
            // The callback keeps the builder and manager and posts only when image loading reports
            // back.
            ImageLoader.loadEntryImagesAsync(context, entity, (icon, cover) -> {
                NotificationUtil.showNotificationWithImages(entity, builder,
                        notificationManager, notificationId,
                        icon, cover);
            });
        }

        return notificationId;
    }

    public static int showLocalTips(Context context, NotificationEntity entity) {
        // Post-increment gives each call its own id: if the counter holds 5200, this call uses
        // 5200 and the next uses 5201; the counter starts between 200 and 10199.
        int notificationId = IndexControl.localTipsNotificationId++;
        entity.setNotificationId(notificationId);
        entity.setSourceType("local_tips");
        // 使用系统的 NotificationManager 来显示通知
        NotificationChannel channel = NotificationChannelUtil.mysteryBoxChannel(context);
        return postNotification(context, notificationId, entity, channel);
    }

    public static int showMessageNotification(Context context, NotificationEntity entity) {
        // One shared id (100 as initialized), so a newer message notification replaces the one on
        // screen; "local_tips" makes a click report ENTER_LOCAL_TIPS.
        entity.setNotificationId(IndexControl.messageNotificationId);
        entity.setSourceType("local_tips");
        // 使用系统的 NotificationManager 来显示通知
        NotificationChannel messageChannel = NotificationChannelUtil.messageChannel(context);
        return postNotification(context, entity.getNotificationId(), entity, messageChannel);
    }

    public static int scheduleNotification(Context context, float delayHours, NotificationEntity entity) {
        // 检查通知权限
        if (!NotificationUtil.hasNotificationPermission(context)) {
            return -1;
        }

        if (delayHours > 0) {
            PendingIntent alarmIntent = PendingIntentUtil.createScheduledEntityIntent(context, IndexControl.scheduledNotificationId, entity);
            // Example: delayHours 1.5 gives 1.5 × 3,600,000 = 5,400,000 ms; the multiply stays in
            // float, so fractional hours survive the cast.
            long delayMillis = (long) (delayHours * 60 * 60 * 1000);
            long triggerTime = System.currentTimeMillis() + delayMillis;
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device, setAndAllowWhileIdle lets the alarm fire while idle,
            // and the single request code makes a new schedule replace a pending one.
            alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC, triggerTime, alarmIntent);
        } else {
            //否则立即显示本地Tips
            int notificationId = IndexControl.scheduledNotificationId;
            entity.setNotificationId(notificationId);
            entity.setSourceType("local_tips");

            NotificationChannel channel = NotificationChannelUtil.mysteryBoxChannel(context);
            postNotification(context, notificationId, entity, channel);
        }
        // Both branches return this id without checking postNotification's result; only the
        // permission check yields -1.
        return IndexControl.scheduledNotificationId;
    }
}
