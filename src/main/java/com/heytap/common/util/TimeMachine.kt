/*
 * Returns the current time in milliseconds. The first call falls back to System.currentTimeMillis
 * and creates the system clock, and later calls read that clock.
 */
package com.heytap.common.util

import java.time.Clock

object TimeMachine {

    private var clock: Any? = null;

    private fun ensureClock() {
        if (clock == null) {
            synchronized(TimeMachine::class.java) {
                clock = Clock.systemDefaultZone()
            }
        }
    }

    fun currentTime(): Long {
        return if (clock is Clock) {
            (clock as Clock).millis()
        } else {
            ensureClock()
            System.currentTimeMillis()
        }
    }
}
