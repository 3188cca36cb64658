/*
 * Data-message service for the push SDK that lets the SDK base class process each message first,
 * then logs through the shared helper that penetrate pushes are not supported.
 */
package com.oplus.feed.feature.opush.sdk.service;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class OPushCallBackService extends DataMessageCallbackService {
    @Override // com.heytap.msp.push.service.DataMessageCallbackService
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context, message);
        OPushCallBackServiceHelper.logUnsupportedPenetrateMessage(context, message);
    }
}
