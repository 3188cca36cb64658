package com.heytap.msp.push.callback;

/**
 * Stand-in for the push service SDK's result callback (com.heytap.msp.push.callback.ICallBackResultService):
 * the answers of HeytapPushManager come back through it.
 */
public interface ICallBackResultService {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onGetPushStatus(int code, int status);

    void onError(int errorCode, String message);

    void onSetPushTime(int code, String result);

    void onGetNotificationStatus(int code, int status);
}
