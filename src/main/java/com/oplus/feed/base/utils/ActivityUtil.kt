package com.oplus.feed.base.utils

import android.app.Activity

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Utility class for activity
 *
 */
public object ActivityUtil {
    /**
     * Finish all activity on the stack.
     *
     * @param isWithAnim true for exist with animation, otherwise false. default value false
     */
    @JvmStatic
    @JvmOverloads
    public fun finishAllActivities(isWithAnim: Boolean = false) {
        // Iterates a copy of the tracked stack, so activities destroyed by finish() here cannot
        // change the list being walked.
        val activities = DefaultActivityLifecycleImpl.getActivities()
        for (activity in activities) {
            if (activity != null) {
                activity.finish()
                if (!isWithAnim) {
                    // Zero for both animations turns off the exit transition. It has to follow
                    // finish() to apply to that finish.
                    activity.overridePendingTransition(0, 0)
                }
            }
        }
    }

    @JvmStatic
    public fun isActivityAlive(activity: Activity?): Boolean {
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }
}
