/*
 * Invisible trampoline screen: on start it passes its launch intent to NotificationHandler, and
 * once stopped it finishes itself.
 */
package com.oplus.feed.feature.opush.notification;

import android.app.Activity;

public class NotificationActivity extends Activity {

    @Override
    public void onStart() {
        super.onStart();
        NotificationHandler.handleIntent(this, getIntent());
    }

    @Override
    public void onStop() {
        super.onStop();
        this.finish();
    }
}
