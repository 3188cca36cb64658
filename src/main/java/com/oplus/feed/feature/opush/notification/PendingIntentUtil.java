/*
 * Builds the PendingIntents that route notification and alarm events back into NotificationService
 * or NotificationActivity under three custom actions. Each one names this package and an explicit
 * component, and all are immutable. The click, delete and scheduled-entity intents carry the
 * entity as JSON and use FLAG_UPDATE_CURRENT. An existing PendingIntent with the same request code
 * and intent therefore takes the newest extras.
 */
package com.oplus.feed.feature.opush.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;

class PendingIntentUtil {

    /**
     * Extras are ignored when PendingIntents are compared, so leaving out the entity JSON does not
     * prevent the match.
     */
    public static PendingIntent createScheduledIntent(Context context, int requestCode) {
        Intent intent = new Intent();
        // 与定时通知的 Intent 保持一致，才能取消对应的闹钟
        intent.setClass(context, NotificationService.class);
        intent.setPackage(context.getPackageName());
        intent.setAction("com.oplus.feed.notification.scheduled");  // 自定义 Action
        return PendingIntent.getService(context.getApplicationContext(),
                requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent createClickIntent(Context context,
                                                  int requestCode,
                                                  NotificationEntity entity) {
        // 创建点击通知时的 PendingIntent
        Intent clickIntent = new Intent();
        clickIntent.setPackage(context.getPackageName());
        clickIntent.setAction("com.oplus.feed.notification.click");
        // The entity is captured as JSON now; later changes to it do not reach this intent.
        clickIntent.putExtra("notification_entity", new Gson().toJson(entity));

        // From Android 12 a notification may not start an activity through a service trampoline.
        // There the click opens NotificationActivity directly; older versions go through
        // NotificationService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            clickIntent.setClass(context, NotificationActivity.class);
            return PendingIntent.getActivity(context.getApplicationContext(),
                    requestCode, clickIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            clickIntent.setClass(context, NotificationService.class);
            return PendingIntent.getService(context.getApplicationContext(),
                    requestCode, clickIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

    }

    public static PendingIntent createDeleteIntent(Context context,
                                                   int requestCode,
                                                   NotificationEntity entity) {
        // 创建删除通知时的 PendingIntent
        Intent closeIntent = new Intent();
        // A delete needs no screen, so it always goes to the service.
        closeIntent.setClass(context, NotificationService.class);
        closeIntent.setPackage(context.getPackageName());
        closeIntent.setAction("com.oplus.feed.notification.delete");
        closeIntent.putExtra("notification_entity", new Gson().toJson(entity));
        return PendingIntent.getService(context.getApplicationContext(),
                requestCode, closeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createScheduledEntityIntent(Context context,
                                                            int requestCode,
                                                            NotificationEntity entity) {
        Intent intent = new Intent();
        intent.setClass(context, NotificationService.class);
        intent.setPackage(context.getPackageName());
        // 设置定时通知的逻辑，触发定时服务启动通知

        intent.setAction("com.oplus.feed.notification.scheduled");  // 自定义 Action
        intent.putExtra("notification_entity", new Gson().toJson(entity));
        return PendingIntent.getService(context.getApplicationContext(),
                requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
