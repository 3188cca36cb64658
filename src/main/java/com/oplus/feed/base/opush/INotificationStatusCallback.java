/*
 * Receives an integer result code; IOPushProxy.setStatusCallback registers one.
 */
package com.oplus.feed.base.opush;

public interface INotificationStatusCallback {
    void onResult(int code);
}
