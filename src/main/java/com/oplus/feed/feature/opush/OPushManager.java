/*
 * A singleton push proxy that ties together the push SDK, local notifications, the launcher badge
 * and a stored message list. Each posting path builds a NotificationEntity with a new push id and
 * posts it through NotificationUtil. Only when a non-negative notification id comes back does it
 * append a PushMessage, as JSON, to the "push_messages" preference. Read and delete rewrite that
 * JSON array, matching entries by id; the synchronized list methods share the instance lock.
 * registerId, set by onTokenReceived, gates the status request, and failures reach the callback
 * given to setStatusCallback.
 */
package com.oplus.feed.feature.opush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.heytap.msp.push.HeytapPushManager;
import com.oplus.feed.base.log.LogUtils;
import com.oplus.feed.base.opush.INotificationStatusCallback;
import com.oplus.feed.base.opush.IOPushProxy;
import com.oplus.feed.base.utils.AppUtil;
import com.oplus.feed.base.utils.BadgeUtils;
import com.oplus.feed.feature.opush.data.PushMessage;
import com.oplus.feed.feature.opush.id.IndexControl;
import com.oplus.feed.feature.opush.notification.NotificationEntity;
import com.oplus.feed.feature.opush.notification.NotificationUtil;
import com.oplus.feed.feature.opush.sdk.OPushCallBackResultServiceImpl;
import com.oplus.feed.feature.opush.utils.DataMessageHelper;
import com.oplus.feed.feature.opush.utils.NotificationStatUtil;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The push proxy: each method does what PushModule (or SdkInit) uses it for, noted at the method.
 */
public class OPushManager implements IOPushProxy {
    private static final String TAG = "OPushManager";
    // The push service's app key and secret are not in the tree: placeholders, as in hlog Config.
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * Preference key holding the whole message list as one JSON array string; a missing key reads
     * as an empty list.
     */
    private static final String KEY_MESSAGES = "push_messages";

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile OPushManager instance;

    /**
     * Null until onTokenReceived; while it is null, requestNotificationSettingStatus answers with
     * a failure.
     */
    private String registerId;
    private INotificationStatusCallback statusCallback;

    public static OPushManager getInstance() {
        if (instance == null) {
            synchronized (OPushManager.class) {
                if (instance == null) {
                    instance = new OPushManager();
                }
            }
        }
        return instance;
    }

    /** SdkInit: push init and registration; the flag is the SDK's log switch. */
    @Override
    public void init(Context context, boolean needLog) {
        // Runs before the support check, so the channel exists even on devices where push
        // registration is skipped.
        NotificationUtil.createDefaultChannel(context);
        HeytapPushManager.init(context, needLog);
        // Registers only where the SDK reports push support; OPushCallBackResultServiceImpl is
        // handed over as the callback.
        if (HeytapPushManager.isSupportPush(context)) {
            HeytapPushManager.register(context, APP_KEY, APP_SECRET, new OPushCallBackResultServiceImpl());
        } else {
            LogUtils.logWarn(TAG, "push not supported");
        }
    }

    /** cancelScheduledNotification. */
    @Override
    public void cancelScheduledNotification(Context context) {
        NotificationUtil.cancelScheduledAlarm(context);
    }

    /** getBadge. */
    @Override
    public int getBadge(Context context) {
        return BadgeUtils.getBadgeCount(context);
    }

    /** showBadge(badge). */
    @Override
    public boolean showBadge(Context context, int badge) {
        return BadgeUtils.setBadgeCount(context, badge);
    }

    /**
     * showInformTipsNotification(mode, headUrl, title, content): mode is the push source as the
     * stat events count it (NotificationStatUtil.PUSH_FROM_*). Returns the id, or -1 without
     * permission.
     */
    @Override
    public int showInformTipsNotification(Context context, int mode, String headUrl, String title, String content) {
        NotificationEntity entity = newEntity(title, content, null);
        entity.keySets.iconUrl = headUrl;
        // Only the two local sources set a type; any other mode leaves pushInfo.type untouched
        // here.
        if (mode == NotificationStatUtil.PUSH_FROM_DAILY_FORTUNE) {
            entity.pushInfo.type = "local_daily_fortune";
        } else if (mode == NotificationStatUtil.PUSH_FROM_DESKTOP_BADGE) {
            entity.pushInfo.type = "local_desktop_badge";
        }
        // keep passes the id through, so -1 from showLocalTips comes back unchanged and nothing is
        // stored.
        return keep(entity, NotificationUtil.showLocalTips(context, entity));
    }

    /** showLocalNotification(title, content, extra): id, or -1 without permission. */
    @Override
    public int showLocalNotification(Context context, String title, String content, String extra) {
        NotificationEntity entity = newEntity(title, content, extra);
        return keep(entity, NotificationUtil.showMessageNotification(context, entity));
    }

    /** showScheduledNotification(title, content, extra, hours): id, or -1 without permission. */
    @Override
    public int showScheduledNotification(Context context, float hours, String title, String content, String extra) {
        // Unlike the immediate paths, this does not go through keep, so scheduling adds nothing to
        // the stored list.
        return NotificationUtil.scheduleNotification(context, hours, newEntity(title, content, extra));
    }

    /** getNotificationSettingStatus: the answer reaches the callback set before. */
    @Override
    public void requestNotificationSettingStatus() {
        // Without a registration id the SDK query is skipped and the callback gets -1 at once
        // through notifyFailure.
        if (registerId == null) {
            notifyFailure(-1, "push not registered");
            return;
        }
        HeytapPushManager.getNotificationStatus();
    }

    @Override
    public void setStatusCallback(INotificationStatusCallback callback) {
        statusCallback = callback;
    }

    /** openNotificationSetting. */
    @Override
    public void openNotificationSetting() {
        HeytapPushManager.openNotificationSettings();
    }

    /** getPushMessages. */
    @Override
    public synchronized JSONArray getNotificationList() throws Exception {
        // Parses the stored string on every call; a missing key gives an empty array, and
        // unparsable JSON throws to the caller.
        return new JSONArray(prefs().getString(KEY_MESSAGES, "[]"));
    }

    /** markPushMessageAsRead, one {"id"} item. */
    @Override
    public void markMessageAsRead(Context context, JSONObject item) throws Exception {
        // A missing "id" key makes getString throw before the list is read.
        update(item.getString("id"), false);
    }

    /** deletePushMessage, one {"id"} item. */
    @Override
    public void deleteMessage(Context context, JSONObject item) throws Exception {
        update(item.getString("id"), true);
    }

    /**
     * Storing the id enables requestNotificationSettingStatus; a later call replaces it.
     */
    public void onTokenReceived(String registerId) {
        LogUtils.logInfo(TAG, "push registered");
        this.registerId = registerId;
    }

    public void notifyFailure(int code, String msg) {
        LogUtils.logWarn(TAG, "push failure:" + code + "," + msg);
        // Failures go through the status callback, so the listener gets the error code in place of
        // a status.
        onResult(code);
    }

    public void onResult(int status) {
        // Copied to a local so that the null check and the call use the same callback even if
        // setStatusCallback runs in between.
        INotificationStatusCallback callback = statusCallback;
        if (callback != null) {
            callback.onResult(status);
        }
    }

    /** A notification was to be posted without permission. */
    public void onPushStart() {
        LogUtils.logWarn(TAG, "no notification permission");
        // Only asks the SDK to prompt for permission; nothing here posts the notification again.
        HeytapPushManager.requestNotificationPermission();
    }

    /** The user dismissed the notification: its message leaves the list. */
    public void removeRemoteMessage(NotificationEntity entity) {
        try {
            // The push id is the one keep stored for this entity, so that entry is removed; a null
            // id makes update throw, and that is logged.
            update(entity.getPushInfo().getPushId(), true);
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "remove message failed:" + e.getMessage());
        }
    }

    /** A click: the app opens with the push action, carrying the extra data as the message. */
    public void openFeedPage(Context context, NotificationEntity entity) {
        // The explicit class keeps the action inside this app's MainActivity; NEW_TASK lets a
        // context that is not an Activity start it.
        Intent intent = new Intent("com.oplus.feed.action.push")
                .setClassName(context, "com.oplus.feed.MainActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(entity.getExtraData())) {
            // The extra is wrapped in a one-key map and serialized, so extra "abc" gives
            // {"msgContent":"abc"}.
            intent.putExtra("message",
                    new Gson().toJson(Collections.singletonMap("msgContent", entity.getExtraData())));
        }
        context.startActivity(intent);
    }

    private static NotificationEntity newEntity(String title, String content, String extra) {
        NotificationEntity entity = new NotificationEntity();
        entity.setTitle(title);
        entity.setContent(content);
        entity.setExtraData(extra);
        // Post-increments the shared IndexControl counter; the same string goes into pushInfo and
        // stat so that dismissal, list entries and stats agree.
        String pushId = String.valueOf(IndexControl.randomIdBase++);
        entity.pushInfo.pushId = pushId;
        entity.getStat().setPushId(pushId);
        return entity;
    }

    /** A posted notification's message joins the list. */
    private synchronized int keep(NotificationEntity entity, int notificationId) {
        // A negative id means nothing was posted (-1 without permission), so nothing is recorded.
        if (notificationId < 0) {
            return notificationId;
        }
        PushMessage message = new PushMessage();
        message.id = entity.getPushInfo().getPushId();
        message.type = entity.getPushInfo().getType();
        message.title = entity.getTitle();
        message.content = entity.getContent();
        message.pictureUrl = entity.getPictureUrl();
        message.iconUrl = entity.getIconUrl();
        message.extraData = entity.getExtraData();
        // Storage time in epoch milliseconds, taken when the entry is kept.
        message.time = System.currentTimeMillis();
        try {
            // Reads, appends to and writes back the whole array under the instance lock that
            // update also holds, so concurrent edits cannot drop entries.
            JSONArray list = getNotificationList();
            list.put(DataMessageHelper.toJsonObject(message));
            // apply writes to disk asynchronously but updates the in-memory value at once, so the
            // next getNotificationList sees the new entry.
            prefs().edit().putString(KEY_MESSAGES, list.toString()).apply();
        } catch (Exception e) {
            // A storage failure is only logged; the notification id is still returned because the
            // notification was posted.
            LogUtils.logWarn(TAG, "keep message failed:" + e.getMessage());
        }
        return notificationId;
    }

    /**
     * Rebuilds the array by round-tripping every entry through PushMessage: with delete each
     * matching entry is dropped, otherwise it is marked read. For ids ["1","2"], update("2",
     * false) keeps both and sets read on "2".
     */
    private synchronized void update(String id, boolean delete) throws Exception {
        JSONArray list = getNotificationList();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            PushMessage message = DataMessageHelper.fromJsonObject(list.getJSONObject(i));
            // id is the receiver, so a stored entry without an id never matches, while a null id
            // argument throws NullPointerException.
            if (id.equals(message.id)) {
                if (delete) {
                    continue;
                }
                message.read = true;
            }
            kept.put(DataMessageHelper.toJsonObject(message));
        }
        // Written back even when nothing matched, which stores the same entries again.
        prefs().edit().putString(KEY_MESSAGES, kept.toString()).apply();
    }

    private static SharedPreferences prefs() {
        // Uses the application context from AppUtil, so callers without a Context can reach the
        // list; the file is named "opush".
        return AppUtil.getContext().getSharedPreferences("opush", Context.MODE_PRIVATE);
    }
}
