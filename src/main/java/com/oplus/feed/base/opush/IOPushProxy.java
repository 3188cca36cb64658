package com.oplus.feed.base.opush;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push client operations, each taking the Context to act on. The JSON handlers and
 * getNotificationList may throw, so callers must handle exceptions.
 */
public interface IOPushProxy {
    void initPush(Context context);

    int getPushStatus(Context context);

    int register(Context context, int appType, String appId, String packageName, String version);

    void setPushEnabled(Context context, boolean enabled);

    boolean isPushEnabled(Context context, int appType);

    void reset();
    void stop();

    void setStatusCallback(INotificationStatusCallback callback);

    void handleMessage(Context context, JSONObject jsonObject) throws Exception;
    void handleCommand(Context context, JSONObject jsonObject) throws Exception;

    JSONArray getNotificationList() throws Exception;

    int registerScored(Context context, float appType, String appId, String packageName, String version);

    int sendNotification(Context context, String content, String ext, String category);
}
