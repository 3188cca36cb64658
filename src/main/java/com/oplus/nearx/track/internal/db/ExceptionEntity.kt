package com.oplus.nearx.track.internal.db

import com.oplus.nearx.visulization_assist.TrackField

/**
 * One collected crash; the @TrackField fields become the crash event's properties.
 */
data class ExceptionEntity(
    val moduleId: Long,
    @TrackField("\$exception")
    val exception: String,
    @TrackField("\$version")
    val version: String,
    @TrackField("\$crash_time")
    val time: Long,
    @TrackField("\$thread")
    val threadName: String,
    @TrackField("\$extra")
    val extra: String?
)
