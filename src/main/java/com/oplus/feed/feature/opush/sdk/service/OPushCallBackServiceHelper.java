/*
 * Shared by both data-message services; it logs a warning that penetrate pushes are unsupported
 * and ignores its context and message arguments.
 */
package com.oplus.feed.feature.opush.sdk.service;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.oplus.feed.base.log.LogUtils;

public class OPushCallBackServiceHelper {
    public static void logUnsupportedPenetrateMessage(Context context, DataMessage message) {
        LogUtils.logWarn("OPushManager", "not support penetrate push,return");
    }
}
