/*
 * Exposes three fixed event result codes to the JavaScript side as module constants, with the
 * module registered under its own class name.
 */
package com.oplus.feed.react.module

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/**
 * # FeedConstantsModule
 *
 * @description 用于桥接事件返回码
 */
class FeedConstantsModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    override fun getConstants(): Map<String, Any> = mapOf(
        "EVENT_SEND_SUCCESS" to 0,
        "EVENT_SEND_FAILED_NAME_EMPTY" to 1,
        "EVENT_SEND_FAILED_EMITTER_NULL" to 2,
    )

    /**
     * The name comes from the runtime class, so renaming the class changes the name JavaScript
     * uses to look the module up.
     */
    override fun getName(): String {
        return javaClass.simpleName
    }
}
