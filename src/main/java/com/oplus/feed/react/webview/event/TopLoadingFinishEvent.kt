/*
 * Wraps a WritableMap payload as a React Native event for one view tag and delivers it to the JS
 * emitter under the name topLoadingFinish.
 */
package com.oplus.feed.react.webview.event

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class TopLoadingFinishEvent  (viewId: Int, private val mEventData: WritableMap) :
    Event<TopLoadingFinishEvent>(viewId) {

    companion object {
        const val EVENT_NAME: String = "topLoadingFinish"
    }

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        rctEventEmitter.receiveEvent(viewTag, getEventName(), mEventData)
    }

    override fun getEventName(): String {
        return EVENT_NAME
    }

    /**
     * Returning false keeps the dispatcher from merging instances, so each finished load reaches
     * JS separately.
     */
    override fun canCoalesce(): Boolean {
        return false
    }

    override fun getCoalescingKey(): Short {
        return 0
    }
}
