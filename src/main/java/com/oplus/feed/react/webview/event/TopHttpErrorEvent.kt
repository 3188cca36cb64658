/*
 * Wraps a WritableMap payload as a React Native event for one view tag and delivers it to the JS
 * emitter under the name topHttpError.
 */
package com.oplus.feed.react.webview.event

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class TopHttpErrorEvent(viewId: Int, private val mEventData: WritableMap) :
    Event<TopHttpErrorEvent>(viewId) {

    companion object {
        const val EVENT_NAME: String = "topHttpError"
    }

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        rctEventEmitter.receiveEvent(viewTag, getEventName(), mEventData)
    }

    override fun getEventName(): String {
        return EVENT_NAME
    }

    /**
     * Returning false keeps the event dispatcher from merging instances, so each HTTP error report
     * reaches JS on its own.
     */
    override fun canCoalesce(): Boolean {
        return false
    }

    override fun getCoalescingKey(): Short {
        return 0
    }
}
