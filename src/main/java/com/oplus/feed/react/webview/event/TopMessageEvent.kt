/*
 * Wraps a WritableMap payload as a React Native event for one view tag and delivers it to the JS
 * emitter under the name topMessage.
 */
package com.oplus.feed.react.webview.event

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class TopMessageEvent(viewId: Int, private val mEventData: WritableMap) :
    Event<TopMessageEvent>(viewId) {

    companion object {
        const val EVENT_NAME: String = "topMessage"
    }

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        rctEventEmitter.receiveEvent(viewTag, getEventName(), mEventData)
    }

    override fun getEventName(): String {
        return EVENT_NAME
    }

    /**
     * Returning false keeps the dispatcher from merging instances, so every posted message reaches
     * JS in order.
     */
    override fun canCoalesce(): Boolean {
        return false
    }

    override fun getCoalescingKey(): Short {
        return 0
    }
}
