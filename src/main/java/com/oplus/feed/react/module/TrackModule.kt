/*
 * Passes analytics events from JavaScript to the TrackEventUploadUtil singleton, turning the
 * ReadableMap params into a plain HashMap first.
 */
package com.oplus.feed.react.module

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.oplus.feed.base.track.TrackEventUploadUtil

/**
 * # TrackModule
 *
 * @description 桥接上报埋点
 */
class TrackModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * toHashMap converts the bridge map into standard Java collection types before they reach the
     * upload utility.
     */
    @ReactMethod
    fun eventUpload(eventId: String?, eventName: String?, map: ReadableMap) {
        TrackEventUploadUtil
            .getInstance()
            .uploadEvent(eventId, eventName, map.toHashMap())
    }

    override fun getName(): String {
        return javaClass.simpleName
    }
}
