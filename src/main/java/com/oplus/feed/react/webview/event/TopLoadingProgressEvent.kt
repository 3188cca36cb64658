/*
 * Wraps a WritableMap payload as a React Native event for one view tag and delivers it to the JS
 * emitter under the name topLoadingProgress.
 */
package com.oplus.feed.react.webview.event

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class TopLoadingProgressEvent(viewId: Int, private val mEventData: WritableMap) :
    Event<TopLoadingProgressEvent>(viewId) {

    companion object {
        const val EVENT_NAME: String = "topLoadingProgress"
    }

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        rctEventEmitter.receiveEvent(viewTag, getEventName(), mEventData)
    }

    override fun getEventName(): String {
        return EVENT_NAME
    }

    /**
     * Returning false means progress updates are never merged, so JS receives every step and not
     * just the latest.
     */
    override fun canCoalesce(): Boolean {
        return false
    }

    override fun getCoalescingKey(): Short {
        return 0
    }
}
