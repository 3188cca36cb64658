/*
 * Filters Android log calls by a mutable level and prefixes every tag with "OStitch.".
 */
package com.sylelix.ostitch.util

import android.util.Log

object LogUtil {

    /**
     * With the default value of Log.INFO, which is 4, info, warn and error are written, but debug
     * needs 5 or higher.
     */
    var level = Log.INFO

    fun debug(tag: String, message: String) {
        if (level >= 5) Log.d("OStitch.$tag", message)
    }

    fun error(tag: String, message: String) {
        if (level >= 2) Log.e("OStitch.$tag", message)
    }

    fun info(tag: String, message: String) {
        if (level >= 4) Log.i("OStitch.$tag", message)
    }

    fun logException(tag: String, method: String, e: Throwable) {
        // This line is written whatever the level is.
        Log.e("OStitch.$tag", "$method e = $e ${e.message}, cause = ${e.cause}")
        if (level >= 5) {
            val call = e.stackTrace
            // At level 5 or above, the stack frame at index 2 is also logged when the trace has
            // more than two frames.
            if (call.size > 2) {
                val invocation = call[2]
                Log.e("OStitch.$tag", "call by ${invocation.className} method = ${invocation.methodName}")
            }
        }
    }

    fun warn(tag: String, message: String) {
        if (level >= 3) Log.w("OStitch.$tag", message)
    }
}
