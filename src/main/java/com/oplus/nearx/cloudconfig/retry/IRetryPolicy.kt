/*
 * A swappable retry rule: attach gives it the controller, context and check conditions, startRetry
 * reports a failure by its key, and reset starts over.
 */
package com.oplus.nearx.cloudconfig.retry

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfigCtrl

/**
 * When to check again after a failed check or download.
 */
interface IRetryPolicy {
    fun attach(ctrl: CloudConfigCtrl, context: Context, conditions: Map<String, String>)

    fun startRetry(key: String)

    fun reset()

    /** How many times a package download is tried. */
    fun retryTime(): Long
}
