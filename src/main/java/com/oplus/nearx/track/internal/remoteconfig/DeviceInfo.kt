/*
 * Turns a JSON array of device records into DeviceInfo values, reading imei, duid, ouid and
 * customClientId from each element; parse failures are logged, not thrown.
 */
package com.oplus.nearx.track.internal.remoteconfig

import androidx.annotation.Keep
import com.oplus.nearx.track.internal.utils.getLogger
import org.json.JSONArray

@Keep
internal data class DeviceInfo(
    val imei: String, // 手机 IMEI 号
    val duid: String,
    val ouid: String,
    val customClientId: String
) {
    companion object {
        fun parseDeviceInfoList(jsonStr: String): List<DeviceInfo> {
            val deviceInfoList: MutableList<DeviceInfo> = arrayListOf()

            // Malformed JSON or a non-object element ends the loop; entries added before the
            // failure stay in the returned list, so a bad third element still yields the first
            // two.
            runCatching {

                val jsonArr = JSONArray(jsonStr)
                val size = jsonArr.length()

                for (i in 0 until size) {
                    val jsonObject = jsonArr.getJSONObject(i)

                    deviceInfoList.add(
                        DeviceInfo(
                            jsonObject.optString("imei"),
                            jsonObject.optString("duid"),
                            jsonObject.optString("ouid"),
                            jsonObject.optString("customClientId")
                        )
                    )
                }
            }.onFailure {
                getLogger().error("TrackExt", it.toString())
            }

            return deviceInfoList
        }
    }
}
