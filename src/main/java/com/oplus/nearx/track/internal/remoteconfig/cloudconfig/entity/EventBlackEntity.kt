package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep

/**
 * An event ("eventType_eventId") that is dropped instead of recorded.
 */
@Keep
data class EventBlackEntity(
    var eventType: String = "",
    var eventId: String = ""
)
