/*
 * Holds one recorded event and converts it two ways: buildJSON makes the upload body from the
 * event's own properties plus fixed "$" fields, while toJson and parse carry every field, upload
 * settings included, as flat JSON. EventRuleService may overwrite the upload settings after
 * construction.
 */
package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import org.json.JSONObject

/**
 * One event as recorded: group, id, time and properties (a JSON object string), plus the upload
 * settings the event rules may change. timeType is 1 for NTP time, 2 for the local clock.
 */
class TrackBean(
    val event_group: String,
    val event_id: String,
    var event_time: Long,
    val properties: String,
    val timeType: Int
) {
    var upload_type: Int = UploadType.TIMING.value
    var data_type: Int = DataType.BIZ.value
    var event_net_type: EventNetType = EventNetType.NET_TYPE_ALL_NET
    var head_switch: Long = 0L
    var track_type: Int = 1
    var event_access: String = ""

    fun is_realtime(): Boolean = upload_type == UploadType.REALTIME.value

    override fun toString(): String = toJson(this).toString()

    companion object {

        /** The event body: the properties plus group, id and time. */
        fun buildJSON(bean: TrackBean): JSONObject {
            // Properties that are not a valid JSON object are dropped for an empty one, so the
            // body still carries the fixed fields.
            val body = try {
                JSONObject(bean.properties)
            } catch (e: Exception) {
                JSONObject()
            }
            // These puts follow the properties, so a property of the same name, e.g. "$event_id",
            // is overwritten; properties {"a":1} with group "g" and id "e" yield
            // {"a":1,"$event_group":"g","$event_id":"e",...}.
            return body.apply {
                put("\$event_group", bean.event_group)
                put("\$event_id", bean.event_id)
                put("\$event_time", bean.event_time)
                put("\$time_type", bean.timeType)
                put("\$event_access", bean.event_access)
                put("head_switch", bean.head_switch)
            }
        }

        // Keys here must match the ones parse reads; properties stays a string rather than a
        // nested object.
        fun toJson(bean: TrackBean): JSONObject = JSONObject().apply {
            put("event_group", bean.event_group)
            put("event_id", bean.event_id)
            put("event_time", bean.event_time)
            put("properties", bean.properties)
            put("time_type", bean.timeType)
            put("upload_type", bean.upload_type)
            put("data_type", bean.data_type)
            put("event_net_type", bean.event_net_type.value)
            put("head_switch", bean.head_switch)
            put("track_type", bean.track_type)
            put("event_access", bean.event_access)
        }

        // event_group, event_id and event_time are required: a missing one, or text that is not
        // JSON, makes the result null instead of throwing.
        fun parse(text: String): TrackBean? = runCatching {
            val json = JSONObject(text)
            // A missing time_type reads as 2, the local clock.
            TrackBean(
                json.getString("event_group"), json.getString("event_id"), json.getLong("event_time"),
                json.optString("properties", "{}"), json.optInt("time_type", 2)
            ).apply {
                upload_type = json.optInt("upload_type", UploadType.TIMING.value)
                data_type = json.optInt("data_type", DataType.BIZ.value)
                // A missing or unknown network value, e.g. 0, falls back to NET_TYPE_ALL_NET.
                event_net_type = EventNetType.values().firstOrNull { it.value == json.optInt("event_net_type") }
                    ?: EventNetType.NET_TYPE_ALL_NET
                head_switch = json.optLong("head_switch")
                track_type = json.optInt("track_type", 1)
                event_access = json.optString("event_access")
            }
        }.getOrNull()
    }
}
