package com.oplus.epona.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Maintain the history of Activity
 *
 */
public class ActivityStackManager {

    /**
     * Top of the stack is the most recently created activity. References are weak so tracking
     * never keeps an activity alive.
     */
    public final Stack<WeakReference<Activity>> activityStack = new Stack<>();

    /**
     * Callback for Activity lifecycle
     */
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    pushActivity(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    removeActivity(activity);
                }
            };

    /**
     * Register the Activity lifecycle callbacks
     * @param application Applications that need to be registered
     */
    public void register(Application application) {
        // A null application is ignored and no callbacks are registered.
        if (application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Add Activity to the Activity stack
     * @param activity Activity that needs to be added
     */
    public final synchronized void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.push(new WeakReference<>(activity));
    }

    /**
     * Remove the Activity from the Activity stack
     * @param activity Activity that needs to be removed
     */
    public final synchronized void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        // Searching from the top removes only the entry of this very instance.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            try {
                WeakReference<Activity> reference = activityStack.get(i);

                if (reference == null) {
                    continue;
                }

                Activity item = reference.get();
                // Collected activities cannot be compared and are left in place.
                if (item == null) {
                    continue;
                }

                if (item == activity) {
                    activityStack.remove(i);
                    return;
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

}
