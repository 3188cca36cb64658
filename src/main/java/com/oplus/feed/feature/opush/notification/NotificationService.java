/*
 * Started service that forwards each start intent to NotificationHandler; it refuses binding.
 */
package com.oplus.feed.feature.opush.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default result asks for a sticky restart, which may deliver a null intent;
        // handleIntent ignores null.
        int result = super.onStartCommand(intent, flags, startId);
        NotificationHandler.handleIntent(this, intent);
        return result;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
