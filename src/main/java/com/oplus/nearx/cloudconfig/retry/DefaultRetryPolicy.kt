/*
 * Schedules retries on a main-looper handler and counts attempts in an atomic counter; reset
 * clears the count together with every pending retry.
 */
package com.oplus.nearx.cloudconfig.retry

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import java.util.concurrent.atomic.AtomicInteger

/**
 * Checks again up to retryCount times, the n-th time n × intervalSeconds after the failure.
 */
open class DefaultRetryPolicy @JvmOverloads constructor(
    private val retryCount: Int = 3,
    private val intervalSeconds: Long = 30
) : IRetryPolicy {
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val retried = AtomicInteger(0)

    @Volatile
    private var ctrl: CloudConfigCtrl? = null

    override fun attach(ctrl: CloudConfigCtrl, context: Context, conditions: Map<String, String>) {
        this.ctrl = ctrl
    }

    override fun startRetry(key: String) {
        val n = retried.incrementAndGet()
        if (n > retryCount) return
        // With the defaults the retries run 30 s, 60 s and 90 s after the first, second and third
        // failure; a fourth failure schedules nothing until reset.
        handler.postDelayed({ ctrl?.checkUpdate(true) }, n * intervalSeconds * 1000)
    }

    override fun reset() {
        retried.set(0)
        handler.removeCallbacksAndMessages(null)
    }

    override fun retryTime(): Long = retryCount.toLong()
}
