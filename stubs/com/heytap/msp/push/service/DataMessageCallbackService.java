package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

/**
 * Stand-in for the push service SDK's data-message receiver (com.heytap.msp.push.service.DataMessageCallbackService).
 * A start intent carrying a data message (extras "messageID" and "content") is handed to processMessage, which the
 * app overrides; the SDK's own part of the handling does nothing more.
 */
public class DataMessageCallbackService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("content")) {
            processMessage(getApplicationContext(),
                    new DataMessage(intent.getStringExtra("messageID"), intent.getStringExtra("content")));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, DataMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
