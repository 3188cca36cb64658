/*
 * Formats timestamps and exposes the current time through TimeMachine.
 */
package com.heytap.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("NOTHING_TO_INLINE")
inline fun formatNow(): String {
    // Builds a new formatter on each call with the default locale and time zone, giving a
    // two-digit year and milliseconds after a dash.
    val format = SimpleDateFormat("yy-MM-dd HH:mm:ss-SSS")
    val date = Date()
    return format.format(date)
}

/**
 * Created once on first access with Locale.US and shared by every caller.
 */
val timeFormat by lazy {
    SimpleDateFormat("dd HH:mm:ss", Locale.US)
}

/**
 * 获取当前时间戳(ms)
 */
@Suppress("NOTHING_TO_INLINE")
inline fun currentMillis(): Long {
    return TimeMachine.currentTime()
}
