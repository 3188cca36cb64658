/*
 * Behaves like OPushCallBackService but extends the SDK's compatible base class: that base class
 * processes the message, then the shared helper logs that penetrate pushes are unsupported.
 */
package com.oplus.feed.feature.opush.sdk.service;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OPushCompatibleCallBackService extends CompatibleDataMessageCallbackService {
    @Override // com.heytap.msp.push.service.CompatibleDataMessageCallbackService
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context, message);
        OPushCallBackServiceHelper.logUnsupportedPenetrateMessage(context, message);
    }
}
