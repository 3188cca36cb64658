/*
 * Two checks that log rather than throw: a false condition is logged as an error, and a Long is
 * pulled into an inclusive range with a warning.
 */
package com.oplus.nearx.track.internal.utils

object Preconditions {
    // Logs the violated argument check instead of throwing.
    fun checkArgument(expression: Boolean, errorMessage: Any) {
        if (!expression) {
            // Built only to carry the message and stack trace into the log; it is never thrown.
            val e: Throwable = IllegalArgumentException(errorMessage.toString())
            logger.error(
                "Preconditions",
                e.localizedMessage,
                e,
            )
        }
    }

    /**
     * Example: 150 with [0, 100] returns 100, while 50 returns 50 unchanged.
     */
    fun clampToRange(value: Long, min: Long, max: Long, valueName: String): Long {
        if (value < min) {
            logger.warn(
                "Preconditions",
                "$valueName is out of range of [$min, $max](too low), return $min",
            )
            return min
        }
        return if (value > max) {
            logger.warn(
                "Preconditions",
                "$valueName is out of range of [$min, $max](too high), return $max",
            )
            max
        } else {
            value
        }
    }
}
