/*
 * Finds the app id's remote rule for an event and copies the rule's set fields onto the event in
 * place; isRuleEvent only reports whether a rule exists.
 */
package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.EventNetType

/**
 * Applies the remote event rules (keyed "group_id") to an event's upload settings.
 */
internal object EventRuleService {

    fun isRuleEvent(appId: Long, group: String, id: String): Boolean =
        TrackApi.getInstance(appId).getRemoteConfig().getEventRules().containsKey("${group}_$id")

    fun handleEventRule(event: TrackBean, appId: Long): TrackBean? {
        val rule = TrackApi.getInstance(appId).getRemoteConfig().getEventRules()["${event.event_group}_${event.event_id}"]
            ?: return event
        // E.g. a rule with uploadType 2 makes is_realtime() true, while -1 keeps the event's own
        // type.
        if (rule.uploadType >= 0) event.upload_type = rule.uploadType
        // netType applies only when it equals an EventNetType value; -1 or any other number leaves
        // the event unchanged.
        EventNetType.values().firstOrNull { it.value == rule.netType }?.let { event.event_net_type = it }
        if (rule.dataType >= 0) event.data_type = rule.dataType
        if (rule.headSwitch >= 0) event.head_switch = rule.headSwitch
        if (rule.trackType >= 0) event.track_type = rule.trackType
        if (rule.eventAccess.isNotEmpty()) event.event_access = rule.eventAccess
        return event
    }
}
