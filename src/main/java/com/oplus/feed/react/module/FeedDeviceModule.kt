/*
 * Bridges a shake sensor to JavaScript. startShakeListener registers a SensorHelper listener whose
 * callbacks forward each shake speed or error code as an event named by the caller, and
 * stopShakeListener unregisters it. The promise resolves right away with the result of
 * ReactEventHandler.sendEvent for that name, before any shake occurs. The constants publish the
 * key under which speed appears in the event params, along with two error code values.
 */
package com.oplus.feed.react.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import com.oplus.feed.base.sensor.SensorHelper
import com.oplus.feed.react.event.ReactEventHandler

/**
 * # FeedDeviceModule
 *
 * @description 用于设备相关的操作，如通过传感器，监听设备状态的变化
 */
class FeedDeviceModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    companion object {
        private const val SHAKE = "shake"
        const val SHAKE_PARAMS_SPEED = "shakeSpeed"
    }

    override fun getConstants(): Map<String, Any> = mapOf(
        "SHAKE_PARAMS_SPEED" to SHAKE_PARAMS_SPEED,
        "SHAKE_ERROR_MANAGER_IS_NULL" to 1,
        "SHAKE_ERROR_SENSOR_IS_NULL" to 2
    )

    override fun getName(): String {
        return javaClass.simpleName
    }

    @ReactMethod
    fun startShakeListener(
        shakeName: String?,
        threshold: Double,
        delay: Int,
        promise: Promise
    ) {
        SensorHelper.startListening(
            reactApplicationContext, threshold, delay,
            object : SensorHelper.SensorListener {
                // Each shake emits code 0, with the speed stored in the params under the key
                // shakeSpeed.
                override fun onShake(speed: Double) {
                    val writableNativeMap = WritableNativeMap().apply {
                        putDouble(SHAKE_PARAMS_SPEED, speed)
                    }
                    ReactEventHandler.emitEvent(
                        eventName = shakeName,
                        code = 0,
                        params = writableNativeMap,
                        context = reactApplicationContext
                    )
                }

                // Errors go out under the same event name with the listener's code and empty
                // params; unlike onShake, no context is passed to emitEvent.
                override fun onError(errorCode: Int) {
                    // 发送错误事件
                    val writableNativeMap = WritableNativeMap()
                    ReactEventHandler.emitEvent(
                        eventName = shakeName,
                        code = errorCode,
                        params = writableNativeMap
                    )
                }
            }
        )
        // Resolves as soon as the listener is registered, so JavaScript receives sendEvent's
        // result for shakeName and not the outcome of any shake.
        promise.resolve(ReactEventHandler.sendEvent(shakeName))
    }

    @ReactMethod
    fun stopShakeListener() {
        SensorHelper.stopListening(reactApplicationContext)
    }

}
