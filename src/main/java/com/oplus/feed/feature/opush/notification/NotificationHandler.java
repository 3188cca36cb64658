/*
 * Single entry point for notification intents arriving through NotificationService or
 * NotificationActivity. It drops null intents and any action other than scheduled, click or
 * delete, then rebuilds the NotificationEntity from its JSON extra. A scheduled alarm posts the
 * notification now and reports display success. Delete drops the remote message and reports a
 * close. Click opens the feed, records launch parameters and reports a click.
 */
package com.oplus.feed.feature.opush.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.feed.base.log.LogUtils;
import com.oplus.feed.base.track.LaunchManager;
import com.oplus.feed.feature.opush.OPushManager;
import com.oplus.feed.feature.opush.utils.NotificationStatUtil;

public class NotificationHandler {
    //处理点击或删除或定时启动
    public static void handleIntent(Context context, Intent intent) {
        LogUtils.logVerbose("OPushManager", "handle Notification Intent:");

        if (intent == null) {
            LogUtils.logVerbose("OPushManager", "intent is null");
            return;
        }

        String action = intent.getAction();
        if (!"com.oplus.feed.notification.scheduled".equals(action) &&
                !"com.oplus.feed.notification.click".equals(action) &&
                !"com.oplus.feed.notification.delete".equals(action)) {
            LogUtils.logVerbose("OPushManager", "unknown action:" + action);
            return;
        }


        String entityStr = intent.getStringExtra("notification_entity");
        Gson gson = new Gson();
        // Gson returns null for a missing extra, which the check below turns into an early return.
        NotificationEntity entity = gson.fromJson(entityStr, NotificationEntity.class);
        if (entity == null) {
            LogUtils.logVerbose("OPushManager", "empty entity");
            return;
        }
        LogUtils.logVerbose("OPushManager", "notification:" + entity.getNotificationId()
                + "\naction:" + action + ";\n" + "entity:" + entityStr + ";\n");

        // action cannot be null here, because the filter above returned for anything but the three
        // strings; a switch on a null String would throw.
        switch (action) {
            case "com.oplus.feed.notification.scheduled":
                // 立即显示定时通知并上报显示结果
                int notificationId = NotificationUtil.scheduleNotification(context, 0, entity);
                // With zero delay, scheduleNotification returns scheduledNotificationId whenever
                // permission is granted and -1 when it is not. showSuccess therefore follows the
                // permission check rather than the post itself.
                boolean showSuccess = notificationId > 0;
                NotificationStatUtil.trackNotificationDisplay(showSuccess, entity);
                break;
            case "com.oplus.feed.notification.delete":
                // 用户关闭通知
                LogUtils.logVerbose("OPushManager", "action delete");
                OPushManager.getInstance().removeRemoteMessage(entity);
                NotificationStatUtil.trackNotificationClick(entity, "3002");
                break;
            case "com.oplus.feed.notification.click":
                // 用户点击通知
                LogUtils.logVerbose("OPushManager", "action click");
                OPushManager.getInstance().openFeedPage(context, entity);

                // Example: sourceType "LOCAL_TIPS" gives ENTER_LOCAL_TIPS, "remote" gives
                // ENTER_NORMAL, and null or empty keeps 0.
                int enterId = 0;
                String sourceType = entity.getSourceType();
                if (!TextUtils.isEmpty(sourceType)) {
                    if (sourceType.equalsIgnoreCase("local_tips")) {
                        enterId = NotificationStatUtil.ENTER_LOCAL_TIPS;
                    } else {
                        enterId = NotificationStatUtil.ENTER_NORMAL;
                    }
                }
                // enterId 默认值0
                LaunchManager.setEnterId("2");
                LaunchManager.putLaunchParam("enter_id", String.valueOf(enterId));
                LaunchManager.putLaunchParam("opt_obj", entity.getExtraData());
                LaunchManager.putLaunchParam("launch_pkg", "com.heytap.mcs");

                NotificationStatUtil.trackNotificationClick(entity, "3003");
                break;
            // Cannot be reached while the filter above admits only the three handled actions.
            default:
                LogUtils.logWarn("OPushManager", "unknown action:" + action);
                break;
        }
    }
}
