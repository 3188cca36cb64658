/*
 * Converts stored track events to and from JSON, and maps between the five ITrackEvent classes and
 * their uploadType and netType codes. The upload type picks real-time, timing or hash. For timing
 * and hash, the net type then chooses between an all-net class and a Wi-Fi class. getNetType and
 * getUploadType return the two codes that lead resolveEventClass back to the same class, as long
 * as the Wi-Fi and all-net codes differ. toJson writes the keys that parseEvent reads.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import org.json.JSONObject

/**
 * TrackEvent工具
 *
 */
object TrackEventUtils {
    /**
     * 将json字符串解析为TrackEvent，uploadType不合法或解析失败时返回null。
     */
    fun parseEvent(jsonString: String): ITrackEvent? {
        // Malformed JSON throws in the JSONObject constructor, and runCatching turns that into
        // null, as it does with any other failure.
        return runCatching {
            val json = JSONObject(jsonString)
            // Absent keys take defaults: 0 for _id, eventTime and encryptType, and an empty string
            // for data. netType defaults to all-net, uploadType to TIMING and dataType to BIZ.
            val id = json.optLong("_id")
            val data = json.optString("data")
            val eventTime = json.optLong("eventTime")
            val netType = json.optInt("netType", EventNetType.NET_TYPE_ALL_NET.value)
            val uploadType = json.optInt("uploadType", UploadType.TIMING.value)
            val encryptType = json.optInt("encryptType")
            val dataType = json.optInt("dataType", DataType.BIZ.value)
            // Any net type other than the all-net code selects a Wi-Fi class below, not only the
            // Wi-Fi code.
            val isAllNetType = netType == EventNetType.NET_TYPE_ALL_NET.value
            return@runCatching when {
                // Real-time events use one class whatever the net type. For example, uploadType
                // HASH with a Wi-Fi netType gives TrackEventHashWifi.
                uploadType == UploadType.REALTIME.value -> TrackEventRealTime(
                    id,
                    data,
                    eventTime,
                    encryptType = encryptType,
                    dataType = dataType
                )
                uploadType == UploadType.TIMING.value -> if (isAllNetType) TrackEventAllNet(
                    id,
                    data,
                    eventTime,
                    encryptType = encryptType,
                    dataType = dataType
                )
                else TrackEventWifi(id, data, eventTime, encryptType = encryptType, dataType = dataType)
                uploadType == UploadType.HASH.value -> if (isAllNetType) TrackEventHashAllNet(
                    id,
                    data,
                    eventTime,
                    encryptType = encryptType,
                    dataType = dataType
                )
                else TrackEventHashWifi(id, data, eventTime, encryptType = encryptType, dataType = dataType)
                else -> {
                    // An unknown uploadType yields null here, while resolveEventClass falls back
                    // to a timing class for the same input.
                    logger.warn(
                        "TrackExt",
                        "return null uploadType=[$uploadType] is wrong"
                    )
                    null
                }
            }
        }.getOrNull()
    }

    /**
     * 获取实体对应的class对象->TrackEvent
     */
    fun resolveEventClass(eventNetType: Int, uploadType: Int): Class<out ITrackEvent> {
        // Uses the same selection as parseEvent, so for equal codes this returns the class that
        // parseEvent builds.
        val isAllNetType = eventNetType == EventNetType.NET_TYPE_ALL_NET.value
        return when {
            uploadType == UploadType.REALTIME.value -> TrackEventRealTime::class.java
            uploadType == UploadType.TIMING.value -> if (isAllNetType) TrackEventAllNet::class.java else TrackEventWifi::class.java
            uploadType == UploadType.HASH.value -> when {
                isAllNetType -> TrackEventHashAllNet::class.java
                else -> TrackEventHashWifi::class.java
            }
            else -> {
                logger.warn(
                    "TrackExt",
                    "return TrackEventAllNet or TrackEventWifi when uploadType=[$uploadType] is wrong"
                )
                return if (isAllNetType) TrackEventAllNet::class.java else TrackEventWifi::class.java
            }
        }
    }

    /**
     * 获取实体对应的类型->EventNetType
     */
    fun getNetType(clazz: Class<out ITrackEvent>): Int {
        return when (clazz) {
            // Real-time events report the all-net code, since resolveEventClass ignores the net
            // type for them.
            TrackEventRealTime::class.java -> EventNetType.NET_TYPE_ALL_NET.value
            TrackEventHashAllNet::class.java -> EventNetType.NET_TYPE_ALL_NET.value
            TrackEventHashWifi::class.java -> EventNetType.NET_TYPE_WIFI.value
            TrackEventAllNet::class.java -> EventNetType.NET_TYPE_ALL_NET.value
            TrackEventWifi::class.java -> EventNetType.NET_TYPE_WIFI.value
            else -> {
                // Any class other than the five listed, including another ITrackEvent
                // implementation, is reported as all-net.
                logger.warn(
                    "TrackExt",
                    "return all_net when clazz=[$clazz] is wrong"
                )
                EventNetType.NET_TYPE_ALL_NET.value
            }
        }
    }


    /**
     * 复制一份json并删除head中的$client_id字段
     */
    fun stripClientId(dataJson: JSONObject): JSONObject {
        // Round-tripping through a string makes a deep copy, so removing the key leaves the
        // caller's object unchanged. Without a head object, the copy is returned as is.
        val result = JSONObject(dataJson.toString())
        val head = result.optJSONObject("head")
        head?.remove("\$client_id")
        return result
    }

    /**
     * 获取实体对应的类型->UploadType
     */
    fun getUploadType(clazz: Class<out ITrackEvent>): Int {
        return when (clazz) {
            TrackEventRealTime::class.java -> UploadType.REALTIME.value
            TrackEventHashAllNet::class.java -> UploadType.HASH.value
            TrackEventHashWifi::class.java -> UploadType.HASH.value
            TrackEventAllNet::class.java -> UploadType.TIMING.value
            TrackEventWifi::class.java -> UploadType.TIMING.value
            else -> {
                // Unknown classes are reported as TIMING, matching the fallback in
                // resolveEventClass.
                logger.warn(
                    "TrackExt",
                    "return TIMING when clazz=[$clazz] is wrong"
                )
                UploadType.TIMING.value
            }
        }
    }

    /**
     * ITrackEvent转json
     */
    fun toJson(event: ITrackEvent): JSONObject {
        // isRealTime is also written here, but parseEvent does not read it back and relies on
        // uploadType instead.
        return JSONObject().apply {
            put("_id", event._id)
            put("data", event.data)
            put("eventTime", event.eventTime)
            put("netType", event.netType)
            put("isRealTime", event.isRealTime)
            put("uploadType", event.uploadType)
            put("encryptType", event.encryptType)
            put("dataType", event.dataType)
        }
    }
}
