package com.heytap.msp.push.callback;

/**
 * Stand-in for the push service SDK's callback (com.heytap.msp.push.callback.ISetAppNotificationCallBackService)
 * answering HeytapPushManager.enableAppNotificationSwitch.
 */
public interface ISetAppNotificationCallBackService {
    void onSetAppNotificationSwitch(int code);
}
