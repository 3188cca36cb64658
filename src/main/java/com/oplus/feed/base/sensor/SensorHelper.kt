/*
 * Turns accelerometer samples into shake callbacks on a SensorListener. startListening drops any
 * earlier registration, reports error 1 when no SensorManager is reachable and 2 when there is no
 * accelerometer, and otherwise registers one listener at SENSOR_DELAY_GAME. Samples closer
 * together than the chosen delay are dropped; each kept sample is compared with the previous kept
 * one, and movements above the threshold go to onShake. The last readings and time live in the
 * object, so every registration shares them, and stopListening needs a context to reach the
 * SensorManager.
 */
package com.oplus.feed.base.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.max
import kotlin.math.sqrt

/**
 * One registration at a time is kept here. Each start clears lastTime, so the first sample after
 * it only sets the readings the next samples are compared with.
 */
object SensorHelper {

    interface SensorListener {
        fun onShake(magnitude: Double)
        fun onError(errorCode: Int)
    }

    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f
    private var lastTime: Long = 0
    private var listener: SensorEventListener? = null

    /**
     * Length of the acceleration change, divided by the sampling interval and scaled by 10000.
     */
    private fun computeMagnitude(dx: Float, dy: Float, dz: Float, divisor: Int): Double {
        val s = dx * dx + dy * dy + dz * dz
        return sqrt(s.toDouble()) / divisor * 10000
    }

    fun startListening(context: Context?, threshold: Double, interval: Int, next: SensorListener) {
        if (listener != null) {
            // The earlier listener is unregistered through this call's context; with a null
            // context it is only forgotten.
            stopListening(context)
        }
        val sm = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        if (sm == null) {
            // no sensor service
            next.onError(1)
            return
        }
        val sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (sensor == null) {
            // no accelerometer
            next.onError(2)
            return
        }
        listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                if (event?.values == null || event.values.size < 3) return
                // Samples closer than 50 ms apart are never used, and this delay, not the measured
                // gap, divides the change; interval 20 gives delay 50.
                val delay = max(interval, 50)
                val time = System.currentTimeMillis()
                val diff = (time - lastTime)
                if (diff >= delay) {
                    val first = lastTime == 0L
                    lastTime = time
                    val curX = event.values[0]
                    val curY = event.values[1]
                    val curZ = event.values[2]
                    val dx = curX - lastX
                    val dy = curY - lastY
                    val dz = curZ - lastZ
                    lastX = curX
                    lastY = curY
                    lastZ = curZ
                    // Example: a change of (3, 4, 0) has length 5, and 5 / 50 * 10000 = 1000.
                    val movement = computeMagnitude(dx, dy, dz, delay)

                    if (!first && movement > threshold) {
                        next.onShake(movement)
                    }
                }
            }
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

            }
        }
        lastTime = 0
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    fun stopListening(context: Context?) {
        val sm = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        sm?.unregisterListener(listener)
        listener = null
    }
}
