/*
 * Holds lower and upper bounds for the remote upload strategy; times are in milliseconds, so the
 * interval time ranges from ten seconds to one hour.
 */
package com.oplus.nearx.track.internal.common

/**
 * Bounds the remote upload strategy is clamped to.
 */
object Constants {

    object UploadStrategy {
        const val minUploadIntervalCount: Int = 1
        const val maxUploadIntervalCount: Int = 100
        const val minUploadIntervalTime: Long = 10_000L
        const val maxUploadIntervalTime: Long = 60 * 60 * 1000L
        const val minHashTime: Long = 0L
        /**
         * One day, 86,400,000 ms.
         */
        const val maxHashTime: Long = 24 * 60 * 60 * 1000L
        const val minHashUploadIntervalCount: Int = 1
        const val maxHashUploadIntervalCount: Int = 100
    }
}
