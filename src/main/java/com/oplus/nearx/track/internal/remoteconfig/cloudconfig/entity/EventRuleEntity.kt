package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep

/**
 * Upload settings for one event ("eventType_eventId"); a negative or empty value leaves the event's
 * own setting.
 */
@Keep
data class EventRuleEntity(
    var eventType: String = "",
    var eventId: String = "",
    var uploadType: Int = -1,
    var netType: Int = -1,
    var dataType: Int = -1,
    var headSwitch: Long = -1L,
    var trackType: Int = -1,
    var eventAccess: String = ""
)
