/*
 * Tracks app sessions by counting started activities. A start that lifts the count from zero opens
 * a session: it sets a new app_session id and a gaid common parameter, records the start time and
 * reports a launch to LaunchManager. Each stop that brings the count below one reports an exit.
 * The hotLaunch flag drives the is_hot launch parameter: it becomes 1 once every activity has
 * stopped, and an activity created while the flag is false sets it back to 0.
 */
package com.oplus.feed.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.feed.base.log.LogUtils;
import com.oplus.feed.base.track.LaunchManager;
import com.oplus.feed.base.track.TrackEventUploadUtil;
import com.oplus.feed.base.utils.AppUtil;
import com.oplus.feed.base.utils.IdUtils;
import com.oplus.feed.base.utils.SharedPrefUtil;

import java.util.UUID;

public class FeedActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Set each time a session opens; onActivityStopped measures the session length from it.
     */
    public Long sessionStartTime = 0L;
    public int startedActivityCount = 0;
    public boolean hotLaunch = false;

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(@NonNull Activity activity) {
        // Mirrors the increment in onActivityStarted, so the count holds only if every start is
        // paired with a stop.
        int remainingCount = this.startedActivityCount - 1;
        this.startedActivityCount = remainingCount;
        if (remainingCount < 1) {
            long cur = System.currentTimeMillis();
            long sessionDuration = cur - this.sessionStartTime;
            LaunchManager.reportExit();
            LogUtils.logVerbose("FeedActivityLifecycleCallbacks", " LaunchManager.exit()");
        }
        // Runs only at exactly zero, so resetting hotLaunch here lets the next onActivityCreated
        // mark is_hot as 0 again.
        if (this.startedActivityCount == 0) {
            this.hotLaunch = false;
            LaunchManager.putLaunchParam("is_hot", "1");
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Once hotLaunch is true, later creations in the same session leave is_hot untouched.
        if (this.hotLaunch) {
            return;
        }
        this.hotLaunch = true;
        LaunchManager.putLaunchParam("is_hot", "0");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(@NonNull Activity activity) {
        LaunchManager.recordReferrer(activity);
        // For example, going from 0 to 1 opens a session, while going from 1 to 2 does not.
        int previousCount = this.startedActivityCount;
        this.startedActivityCount = previousCount + 1;
        if (previousCount < 1) {
            // The session id is a random UUID joined by a dash to the current time in
            // milliseconds, so each session gets a new value.
            TrackEventUploadUtil.getInstance().addCommonParam("app_session", UUID.randomUUID().toString() + "-" + System.currentTimeMillis());
            String googleGaid = SharedPrefUtil.getGoogleGaid(AppUtil.getContext());
            if (!TextUtils.isEmpty(googleGaid)) {
                TrackEventUploadUtil.getInstance().addCommonParam("gaid", googleGaid);
            } else {
                // Without a stored gaid a generated id is used instead; it is not saved here, so
                // each session generates a new one.
                TrackEventUploadUtil.getInstance().addCommonParam("gaid", IdUtils.generateUuid());
            }
            this.sessionStartTime = System.currentTimeMillis();
            LaunchManager.reportLaunch();
            LogUtils.logVerbose("FeedActivityLifecycleCallbacks", " LaunchManager.doLaunch()");
        }
        // Also covers restarting an activity that still exists, which skips onActivityCreated and
        // so keeps is_hot at 1.
        if (this.startedActivityCount == 1) {
            this.hotLaunch = true;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
