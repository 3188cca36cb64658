/*
 * Filters one event against the blacklist map held by the app id's remote config.
 */
package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.TrackApi

/**
 * Drops events on the remote blacklist (keyed "group_id").
 */
internal object BlackEventRuleService {

    /** Returns the event, or null when it is blacklisted. */
    fun checkBlackList(event: TrackBean, appId: Long): TrackBean? {
        // E.g. group "login" and id "fail" give "login_fail"; only whether the key is present
        // counts, not its value.
        val key = "${event.event_group}_${event.event_id}"
        return if (TrackApi.getInstance(appId).getRemoteConfig().getBlackEventRules().containsKey(key)) null else event
    }
}
