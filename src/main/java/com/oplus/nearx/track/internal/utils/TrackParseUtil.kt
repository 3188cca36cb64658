/*
 * Builds the JSON payloads the tracker sends: a per-event document with a device and app head plus
 * a body from the event bean, a separate balance head, extra head fields stamped onto an existing
 * event, and values read from fields marked with TrackField. Each head starts from a copy of the
 * cached device-info template and then applies a Long bit switch, where a set bit blanks or drops
 * the matching field. The three head builders read different bit layouts, so the same bit index
 * means something different in each. Config and time values arrive through callbacks and are read
 * right after the call.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.visulization_assist.TrackField
import org.json.JSONObject

internal object TrackParseUtil {

    /**
     * Filled once, when the object is first used, so these device and app values are captured at
     * that moment and GlobalConfigHelper.context must already be set by then; later changes to
     * them are not seen. Builders copy it into a new JSONObject and edit only the copy.
     */
    private val headTemplate = HashMap<String, Any>().apply {
        val context = GlobalConfigHelper.context
        put("\$client_id", PhoneMsgUtil.getClientId())
        put("\$client_type", PhoneMsgUtil.getClientType())
        put("\$ouid", PhoneMsgUtil.getOUID())
        put("\$duid", PhoneMsgUtil.getDUID())
        put("\$brand", PhoneMsgUtil.getBrand())
        put("\$model", PhoneMsgUtil.getDeviceModel())
        put("\$platform", PhoneMsgUtil.getPlatform())
        put("\$os_version", PhoneMsgUtil.getColorOSVersion())
        put("\$rom_version", PhoneMsgUtil.getAndroidRomVersion())
        put("\$android_version", PhoneMsgUtil.getAndroidVersion())
        put("\$sdk_package_name", GlobalConfigHelper.sdkVersionName)
        put("\$sdk_version", 30411)
        put("\$carrier", PhoneMsgUtil.getCarrier(context))
        put("\$region", GlobalConfigHelper.region)
        put("\$region_mark", PhoneMsgUtil.getRegionMarker())
        put("\$multi_user_id", PhoneMsgUtil.getMultiUserId())
        put("\$app_uuid", PhoneMsgUtil.getAppGUID())
        put("\$app_package", context.packageName)
        put("\$app_version", PhoneMsgUtil.getAppVersionName())
        put("\$region_code", PhoneMsgUtil.getRegionCode())
        put("\$app_version_code", PhoneMsgUtil.getAppVersionCode().toString())
    }

    /**
     * Reads one bit by shifting it down to position 0 and masking. For switch 5 (binary 101), bit
     * 2 gives 5 shr 2 = 1, so true; bit 1 gives 2 and 1 = 0, so false.
     */
    private fun isSwitchBitSet(switch: Long, bitIndex: Int): Boolean {
        return (switch shr bitIndex) and 0x01L != 0L
    }

    /**
     * Opposite sense to isSwitchBitSet: a clear bit keeps default and a set bit picks empty. With
     * switch 8, bit 3 is set, so pickByBit(8, 3, ouid, "") yields "". Both values are evaluated by
     * the caller before the choice is made.
     */
    private fun <T> pickByBit(switch: Long, bitIndex: Int, default: T, empty: T): T {
        return if ((switch shr bitIndex) and 0x1L == 0L) default else empty
    }

    fun buildTrackEventJson(trackBean: TrackBean, appId: Long): JSONObject {
        // The config is handed over in a callback and read right after this call; if the callback
        // has not run by then, channel becomes null and custom_head falls back to an empty object.
        var trackApiConfig: AppConfig? = null
        ContextManager.getTrackApiConfig(appId) {
            trackApiConfig = it
        }

        val trackJson = JSONObject()
        // 数据片段一：head部分
        val headSwitch = trackBean.head_switch
        // A set bit in head_switch blanks the field to an empty string rather than removing it, so
        // the key stays present. Bits 15, 20 and 22 are not checked in this method.
        val headContentObj = JSONObject(headTemplate)
        // client_id is kept only for track_type 1 with bit 0 clear; any other track type gets a
        // blank id whatever the switch says.
        if (trackBean.track_type != 1 || isSwitchBitSet(
                headSwitch,
                0
            )
        ) {
            headContentObj.put("\$client_id", "")
        }
        if (isSwitchBitSet(headSwitch, 1)) {
            headContentObj.put("\$client_type", "")
        }
        // Keys from here on that the template lacks, such as custom_client_id, channel, app_id and
        // user_id, are written on every call, either with the live value or blank.
        if (isSwitchBitSet(headSwitch, 2)) {
            headContentObj.put("\$custom_client_id", "")
        } else {
            headContentObj.put(
                "\$custom_client_id",
                TrackApi.getInstance(appId).getCustomClientId()
            )
        }
        if (isSwitchBitSet(headSwitch, 3)) {
            headContentObj.put("\$ouid", "")
        }
        if (isSwitchBitSet(headSwitch, 4)) {
            headContentObj.put("\$duid", "")
        }
        if (isSwitchBitSet(headSwitch, 5)) {
            headContentObj.put("\$brand", "")
        }
        if (isSwitchBitSet(headSwitch, 6)) {
            headContentObj.put("\$model", "")
        }
        if (isSwitchBitSet(headSwitch, 7)) {
            headContentObj.put("\$platform", "")
        }
        if (isSwitchBitSet(headSwitch, 8)) {
            headContentObj.put("\$os_version", "")
        }
        if (isSwitchBitSet(headSwitch, 9)) {
            headContentObj.put("\$rom_version", "")
        }
        if (isSwitchBitSet(headSwitch, 10)) {
            headContentObj.put("\$android_version", "")
        }
        if (isSwitchBitSet(headSwitch, 11)) {
            headContentObj.put("\$sdk_package_name", "")
        }
        if (isSwitchBitSet(headSwitch, 12)) {
            headContentObj.put("\$sdk_version", "")
        }
        if (isSwitchBitSet(headSwitch, 13)) {
            headContentObj.put("\$channel", "")
        } else {
            // A null channel passed to put removes the key instead of storing a value.
            headContentObj.put("\$channel", trackApiConfig?.channel)
        }
        if (isSwitchBitSet(headSwitch, 14)) {
            headContentObj.put("\$carrier", "")
        }
        if (isSwitchBitSet(headSwitch, 16)) {
            headContentObj.put("\$region", "")
        }
        if (isSwitchBitSet(headSwitch, 17)) {
            headContentObj.put("\$region_mark", "")
        }
        if (isSwitchBitSet(headSwitch, 18)) {
            headContentObj.put("\$multi_user_id", "")
        }
        if (isSwitchBitSet(headSwitch, 19)) {
            headContentObj.put("\$app_id", "")
        } else {
            // app_id is sent as the decimal string of appId, not as a number.
            headContentObj.put("\$app_id", appId.toString())
        }
        if (isSwitchBitSet(headSwitch, 21)) {
            headContentObj.put("\$app_uuid", "")
        }
        if (isSwitchBitSet(headSwitch, 23)) {
            headContentObj.put("\$app_package", "")
        }
        if (isSwitchBitSet(headSwitch, 24)) {
            headContentObj.put("\$app_version", "")
        }
        if (isSwitchBitSet(headSwitch, 25)) {
            headContentObj.put("\$user_id", "")
        } else {
            headContentObj.put("\$user_id", TrackApi.getInstance(appId).getUserId())
        }
        if (isSwitchBitSet(headSwitch, 26)) {
            headContentObj.put("\$cloud_config_product_version", "")
        } else {
            headContentObj.put(
                "\$cloud_config_product_version",
                ContextManager.getTrackApi(appId).getRemoteConfig().getProductVersion()
            )
        }
        if (isSwitchBitSet(headSwitch, 27)) {
            headContentObj.put("\$custom_head", JSONObject())
        } else {
            // customHead is parsed as JSON; a missing config or text that fails to parse yields an
            // empty object, so $custom_head is an object in every branch.
            val headExtJson = try {
                trackApiConfig?.let { JSONObject(it.customHead) } ?: JSONObject()
            } catch (e: Exception) {
                JSONObject()
            }
            headContentObj.put("\$custom_head", headExtJson)
        }
        if (isSwitchBitSet(headSwitch, 28)) {
            headContentObj.put("\$region_code", "")
        }

        if (isSwitchBitSet(headSwitch, 29)) {
            headContentObj.put("\$app_version_code", "")
        }
        // Bit 30 does not blank track_type; it forces the reported type to 1.
        if (isSwitchBitSet(headSwitch, 30)) {
            headContentObj.put("\$track_type", 1)
        } else {
            headContentObj.put("\$track_type", trackBean.track_type)
        }
        if (isSwitchBitSet(headSwitch, 31)) {
            headContentObj.put("\$event_access", "")
        } else {
            headContentObj.put("\$event_access", trackBean.event_access)
        }

        // 数据片段二：data部分
        val bodyContentObj = TrackBean.buildJSON(trackBean)

        // The result has the shape {head, body}; the body comes from TrackBean.buildJSON and is
        // not affected by head_switch.
        trackJson.put("head", headContentObj)
        trackJson.put("body", bodyContentObj)
        return trackJson
    }

    /**
     * 附加头字段
     *
     * @param jsonEvent JSONObject? 事件Json数据
     * @param appId 当前应用的appId
     * @param postTime Long 上报时间
     * @param switch Long 开关
     * @return JSONObject 头字段
     */
    fun appendHeadFields(
        appId: Long,
        jsonEvent: JSONObject?,
        postTime: Long,
        switch: Long
    ): JSONObject? {

        // Edits jsonEvent in place and returns the same object; with a null event each safe call
        // is skipped, its arguments included, and null is returned. Bits 2, 3, 4, 16 and 25 match
        // buildTrackEventJson, bit 15 controls $access and bit 20 controls $post_time, which
        // becomes 0 rather than blank.
        jsonEvent?.put(
            "\$custom_client_id", pickByBit(switch,
                2,
                TrackApi.getInstance(appId).getCustomClientId(), "")
        )
        jsonEvent?.put(
            "\$ouid", pickByBit(switch,
                3, PhoneMsgUtil.getOUID(), "")
        )
        jsonEvent?.put(
            "\$duid", pickByBit(switch,
                4, PhoneMsgUtil.getDUID(), "")
        )
        jsonEvent?.put(
            "\$access", pickByBit(
                switch, 15,
                NetworkUtil.getNetworkTypeName(GlobalConfigHelper.context), ""
            )
        )
        jsonEvent?.put(
            "\$region", pickByBit(switch,
                16, GlobalConfigHelper.region, "")
        )
        jsonEvent?.put(
            "\$post_time", pickByBit(switch,
                20, postTime, 0L)
        )
        // getUserId is still called when bit 25 is set, because pickByBit receives the value
        // already computed.
        jsonEvent?.put(
            "\$user_id", pickByBit(switch,
                25, TrackApi.getInstance(appId).getUserId(), "")
        )

        return jsonEvent
    }

    /**
     * 打包均衡头为Json
     *
     * @return JsonObject
     */
    fun packBalanceHead(appId: Long, headSwitch: Long): JSONObject {
        // Unlike buildTrackEventJson, a set bit here puts null, which removes the key, so disabled
        // fields are missing from the result rather than blank. The bit layout also differs: bit 3
        // drops $duid, bit 16 drops $ouid and bit 12 drops $post_time.
        val headContentObj = JSONObject(headTemplate)
        // All edits run inside the config callback; if it has not run when the method returns, the
        // caller gets an unmodified copy of the template.
        ContextManager.getTrackApiConfig(appId) { trackApiConfig ->
            var curTime = 0L
            // curTime stays 0 unless the time callback has run before it is read for $post_time.
            NtpHelper.getCurrentTime { time, _ ->
                curTime = time
            }

            val ctx = GlobalConfigHelper.context
            if (isSwitchBitSet(headSwitch, 0)) {
                // Bit 0 removes $client_id whatever the track type, unlike the event head.
                headContentObj.put("\$client_id", null)
            }
            if (isSwitchBitSet(headSwitch, 1)) {
                headContentObj.put("\$client_type", null)
            }
            if (isSwitchBitSet(headSwitch, 2)) {
                headContentObj.put("\$custom_client_id", null)
            } else {
                headContentObj.put(
                    "\$custom_client_id",
                    TrackApi.getInstance(appId).getCustomClientId()
                )
            }

            if (isSwitchBitSet(headSwitch, 3)) {
                headContentObj.put("\$duid", null)
            }
            if (isSwitchBitSet(headSwitch, 4)) {
                headContentObj.put("\$brand", null)
            }
            if (isSwitchBitSet(headSwitch, 5)) {
                headContentObj.put("\$model", null)
            }
            if (isSwitchBitSet(headSwitch, 6)) {
                headContentObj.put("\$platform", null)
            }
            if (isSwitchBitSet(headSwitch, 7)) {
                headContentObj.put("\$os_version", null)
            }
            if (isSwitchBitSet(headSwitch, 8)) {
                headContentObj.put("\$rom_version", null)
            }
            if (isSwitchBitSet(headSwitch, 9)) {
                headContentObj.put("\$android_version", null)
            }
            if (isSwitchBitSet(headSwitch, 10)) {
                headContentObj.put("\$sdk_version", null)
            }
            if (isSwitchBitSet(headSwitch, 11)) {
                headContentObj.put("\$app_id", null)
            } else {
                headContentObj.put("\$app_id", appId.toString())
            }
            // With headSwitch 4096 (1 shl 12) the null branch runs and $post_time is absent from
            // the result.
            if (isSwitchBitSet(headSwitch, 12)) {
                headContentObj.put("\$post_time", null)
            } else {
                headContentObj.put("\$post_time", curTime)
            }
            if (isSwitchBitSet(headSwitch, 13)) {
                headContentObj.put("\$app_package", null)
            }
            if (isSwitchBitSet(headSwitch, 14)) {
                headContentObj.put("\$app_version", null)
            }
            if (isSwitchBitSet(headSwitch, 15)) {
                headContentObj.put("\$region_code", null)
            }

            if (isSwitchBitSet(headSwitch, 16)) {
                headContentObj.put("\$ouid", null)
            }
            if (isSwitchBitSet(headSwitch, 17)) {
                headContentObj.put("\$sdk_package_name", null)
            }
            if (isSwitchBitSet(headSwitch, 18)) {
                headContentObj.put("\$channel", null)
            } else {
                headContentObj.put("\$channel", trackApiConfig?.channel)
            }
            if (isSwitchBitSet(headSwitch, 19)) {
                headContentObj.put("\$carrier", null)
            }
            if (isSwitchBitSet(headSwitch, 20)) {
                headContentObj.put("\$access", null)
            } else {
                // $access is not in the template and is added here from the current network type.
                headContentObj.put("\$access", NetworkUtil.getNetworkTypeName(ctx))
            }
            if (isSwitchBitSet(headSwitch, 21)) {
                headContentObj.put("\$region", null)
            }
            if (isSwitchBitSet(headSwitch, 22)) {
                headContentObj.put("\$region_mark", null)
            }
            if (isSwitchBitSet(headSwitch, 23)) {
                headContentObj.put("\$multi_user_id", null)
            }
            if (isSwitchBitSet(headSwitch, 24)) {
                headContentObj.put("\$app_uuid", null)
            }
            if (isSwitchBitSet(headSwitch, 25)) {
                headContentObj.put("\$app_name", null)
            } else {
                headContentObj.put("\$app_name", PhoneMsgUtil.getAppName())
            }
            if (isSwitchBitSet(headSwitch, 26)) {
                headContentObj.put("\$user_id", null)
            } else {
                headContentObj.put("\$user_id", TrackApi.getInstance(appId).getUserId())
            }

            if (isSwitchBitSet(headSwitch, 27)) {
                headContentObj.put("\$cloud_config_product_version",  null)
            } else {
                headContentObj.put(
                    "\$cloud_config_product_version",
                    ContextManager.getTrackApi(appId).getRemoteConfig().getProductVersion( )
                )
            }
            if (isSwitchBitSet(headSwitch, 28)) {
                headContentObj.put("\$app_version_code", null)
            }
        }
        return headContentObj
    }

    /**
     * 读取自定义事件序列化字段
     *
     * @param obj Any 序列化对象
     */
    fun putAnnotatedFields(obj: Any?, result: JSONObject) {
        // A null object leaves result unchanged.
        if (null == obj) return
        var classObj: Class<*> = obj.javaClass
        // Walks from the runtime class up through its superclasses and stops before Object, so
        // inherited annotated fields are included. Subclass fields are written first, so a
        // superclass field with the same key overwrites them.
        do {
            val fields = classObj.declaredFields
            for (field in fields) {
                val item = field.getAnnotation(TrackField::class.java)
                if (item != null) {
                    // An empty annotation value means the field's own name is used as the key.
                    val key = if (item.value.isEmpty()) field.name else item.value
                    // Access checks are switched off so private fields can be read; a field
                    // holding null removes that key from result.
                    field.isAccessible = true
                    result.put(key, field.get(obj))
                }
            }
            classObj = classObj.superclass as Class<*>
        } while (classObj != Any::class.java)
    }
}
