/*
 * Receives result callbacks from the Heytap push SDK and routes them to OPushManager and to error
 * tracking. A successful registration asks for notification permission, turns on the app
 * notification switch, then hands the register id to OPushManager as the token. A failed
 * registration is reported to OPushManager and tracked under event 8001, and SDK errors are
 * tracked under event 8002. Notification-status results reach OPushManager either as a result or
 * as a failure, while onUnRegister, onGetPushStatus and onSetPushTime only pass their arguments to
 * logCallback.
 */
package com.oplus.feed.feature.opush.sdk;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.oplus.feed.base.log.LogUtils;
import com.oplus.feed.feature.opush.OPushManager;
import com.oplus.feed.feature.opush.utils.NotificationStatUtil;

public class OPushCallBackResultServiceImpl implements ICallBackResultService {
    /**
     * Serves as the completion callback that onRegister hands to enableAppNotificationSwitch; any
     * code other than SUCCESS_CODE is only logged and nothing is retried.
     */
    public static void logEnableSwitchResult(int code) {
        if (code != ErrorCode.NormalError.SUCCESS_CODE) {
            LogUtils.logInfo("OPushManager", "enable App Notification Switch failed.");
        }
    }

    @Override // com.heytap.msp.push.callback.ICallBackResultService
    public void onRegister(int code, String registerId) {
        logCallback(code, registerId);
        if (code == ErrorCode.NormalError.SUCCESS_CODE) {
            HeytapPushManager.requestNotificationPermission();
            HeytapPushManager.enableAppNotificationSwitch(resultCode -> logEnableSwitchResult(resultCode));
            OPushManager.getInstance().onTokenReceived(registerId);
            // Returning here keeps the success path from also running the failure report and error
            // tracking below.
            return;
        }
        OPushManager.getInstance().notifyFailure(code, registerId);
        // The register id is sent as the msg field of the push error event.
        NotificationStatUtil.trackPushError(code, registerId, "8001");
    }

    @Override // com.heytap.msp.push.callback.ICallBackResultService
    public void onUnRegister(int code) {
        logCallback(code);
    }

    @Override // com.heytap.msp.push.callback.ICallBackResultService
    public void onGetPushStatus(int code, int status) {
        logCallback(code, status);
    }

    @Override // com.heytap.msp.push.callback.ICallBackResultService
    public void onError(int errorCode, String content) {
        logCallback(errorCode, content);
        NotificationStatUtil.trackPushError(errorCode, content, "8002");
    }

    @Override // com.heytap.msp.push.callback.ICallBackResultService
    public void onSetPushTime(int errorCode, String content) {
        logCallback(errorCode, content);
    }

    @Override // com.heytap.msp.push.callback.ICallBackResultService
    public void onGetNotificationStatus(int errorCode, int status) {
        logCallback(errorCode, status);
        if (errorCode != ErrorCode.NormalError.SUCCESS_CODE) {
            // The int status is turned into a string to fit the same notifyFailure parameter that
            // onRegister fills with the register id.
            OPushManager.getInstance().notifyFailure(errorCode, String.valueOf(status));
        } else {
            OPushManager.getInstance().onResult(status);
        }
    }

    public final void logCallback(Object... params) {
    }
}
