package com.oplus.feed.ktx

import android.app.Activity
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.PermissionAwareActivity
import com.oplus.feed.base.log.LogUtils

/**
 * Returns the current activity if it is a PermissionAwareActivity, otherwise logs and returns null
 */
fun ReactContext.getPermissionAwareActivity(tag:String): PermissionAwareActivity? {
    // currentActivity may be null or a plain Activity. In both cases a warning is logged under the
    // caller's tag and null is returned.
    val activity = currentActivity
    if (activity is PermissionAwareActivity) {
        return activity
    } else {
        LogUtils.logWarn(tag,"getPermissionAwareActivity is null")
        return null
    }
}
