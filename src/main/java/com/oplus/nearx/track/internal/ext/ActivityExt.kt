/*
 * Resolves an activity's screen name and properties, preferring what a TrackScreen activity
 * supplies.
 */
package com.oplus.nearx.track.internal.ext

import android.app.Activity
import com.oplus.nearx.visulization_assist.TrackScreen
import com.oplus.nearx.visulization_assist.TrackSerializable

fun Activity.name(): String {
    // Otherwise the fully qualified class name is used.
    return if (this is TrackScreen) {
        this.screenName
    } else this.javaClass.name
}

fun Activity.screenProperties(): TrackSerializable? {
    return if (this is TrackScreen) {
        this.screenProperties
    } else null
}
