/*
 * Declares the notification, badge and message-list operations callers use without depending on a
 * concrete push implementation. An INotificationStatusCallback can be registered to receive
 * integer result codes.
 */
package com.oplus.feed.base.opush;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IOPushProxy {
    void cancelScheduledNotification(Context context);

    int getBadge(Context context);

    int showInformTipsNotification(Context context, int mode, String headUrl, String title, String content);

    void init(Context context, boolean needLog);

    boolean showBadge(Context context, int badge);

    void openNotificationSetting();
    void requestNotificationSettingStatus();

    void setStatusCallback(INotificationStatusCallback callback);

    /**
     * The JSON-based message operations declare throws Exception, so every caller must catch or
     * propagate failures.
     */
    void markMessageAsRead(Context context, JSONObject item) throws Exception;
    void deleteMessage(Context context, JSONObject item) throws Exception;

    JSONArray getNotificationList() throws Exception;

    int showScheduledNotification(Context context, float hours, String title, String content, String extra);

    int showLocalNotification(Context context, String title, String content, String extra);
}
