/*
 * Sends named events from native code to React Native JavaScript through one cached device event
 * emitter. sendEvent passes a map holding code -1 to emitEvent. emitEvent looks up the emitter
 * from the given context, or from the default one that setReactContext stores. Once an emitter is
 * found it is kept, so a later context does not replace it.
 */
package com.oplus.feed.react.event

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.oplus.feed.base.log.LogUtils

/**
 * Feed平台 eventEmitter 封装:
 * 1. eventEmitter 缓存
 * 2. 接入侧通过 setReactContext 设置默认 context，其他地方直接通过 object 调用
 * 3. code 由调用方传入，platform 不做处理
 * 返回值: 0 发送成功, 1 名称为空, 2 eventEmitter不存在
 */
object ReactEventHandler {

    @JvmField
    var reactContext: ReactContext? = null
    /**
     * Set by the first successful lookup and never cleared here.
     */
    @JvmField
    var eventEmitter: RCTDeviceEventEmitter? = null

    @JvmOverloads
    @JvmStatic
    fun sendEvent(
        name: String?,
        context: ReactContext? = null
    ): Int {
        val writableNativeMap = WritableNativeMap().apply { putInt("code", -1) }
        return emitEvent(name, -1, writableNativeMap, context)
    }

    @JvmOverloads
    @JvmStatic
    fun emitEvent(
        eventName: String?,
        code: Int,
        params: WritableNativeMap,
        context: ReactContext? = null
    ): Int {
        // 名称为空
        if (eventName.isNullOrBlank()) return 1
        // The lookup runs again on every call while the emitter is null, for example before the
        // React instance is active.
        if (eventEmitter == null) {
            eventEmitter = getEventEmitter(context ?: reactContext)
        }
        // -1 means no code, and a "code" key already in params takes priority over the argument.
        if (code != -1 && !params.hasKey("code")) {
            params.putInt("code", code)
        }
        eventEmitter?.let {
            LogUtils.logVerbose(
                "ReactEventHandler",
                "sendEvent name:$eventName $params"
            )
            it.emit(eventName, params)
            return 0
        }
        // eventEmitter不存在
        return 2
    }

    fun getEventEmitter(context: ReactContext?): RCTDeviceEventEmitter? {
        return try {
            // Gives null without throwing when the context is null or inactive.
            if (context?.hasActiveReactInstance() == true) {
                context.getJSModule(RCTDeviceEventEmitter::class.java)
            } else null
        } catch (e: Exception) {
            LogUtils.logWarn("ReactEventHandler", "getEventEmitter error:${e.message}")
            null
        }
    }

    fun setReactContext(context: ReactContext?) {
        reactContext = context
    }
}
