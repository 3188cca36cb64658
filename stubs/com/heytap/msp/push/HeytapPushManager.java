package com.heytap.msp.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;

import java.util.UUID;

/**
 * Stand-in for the push service SDK's entry point (com.heytap.msp.push.HeytapPushManager). There is no push
 * service or server here: push is supported when the app declares a data-message callback service; registration
 * answers with an id made and kept on this machine; notification status and switch are read from the system's
 * notification settings. Answers arrive on the main thread, as from the service.
 */
public class HeytapPushManager {
    private static final String ACTION_RECEIVE = "com.heytap.msp.push.RECEIVE_MCS_MESSAGE";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context sContext;
    private static ICallBackResultService sCallback;

    public static void init(Context context, boolean needLog) {
        sContext = context.getApplicationContext();
    }

    public static boolean isSupportPush(Context context) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        sContext = context.getApplicationContext();
        sCallback = callback;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            MAIN.post(() -> callback.onRegister(-1, null));
            return;
        }
        SharedPreferences prefs = sContext.getSharedPreferences("push_service", Context.MODE_PRIVATE);
        String registerId = prefs.getString("register_id", null);
        if (registerId == null) {
            registerId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("register_id", registerId).apply();
        }
        String id = registerId;
        MAIN.post(() -> callback.onRegister(0, id));
    }

    /** The system prompt needs an activity of the app; the app asks for the permission itself (PushModule). */
    public static void requestNotificationPermission() {
    }

    /** Without the service's privileges the switch can't be turned on: answers 0 when it is on already. */
    public static void enableAppNotificationSwitch(ISetAppNotificationCallBackService callback) {
        boolean enabled = sContext != null && NotificationManagerCompat.from(sContext).areNotificationsEnabled();
        MAIN.post(() -> callback.onSetAppNotificationSwitch(enabled ? 0 : -1));
    }

    /** Answers the registered callback: status 0 when notifications are on, 1 when off. */
    public static void getNotificationStatus() {
        ICallBackResultService callback = sCallback;
        if (callback == null) {
            return;
        }
        boolean enabled = NotificationManagerCompat.from(sContext).areNotificationsEnabled();
        MAIN.post(() -> callback.onGetNotificationStatus(0, enabled ? 0 : 1));
    }

    public static void openNotificationSettings() {
        if (sContext == null) {
            return;
        }
        sContext.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, sContext.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
