/*
 * Decides whether this device is listed as a test device in a JSON config by comparing its imei,
 * duid, ouid and custom client id with the DeviceInfo entries parsed from it. On a match, the
 * app's remote config is switched into test-device mode: it is released, the global flag is set
 * and init(true) is called. Parameters the caller omits are read from GlobalConfigHelper and
 * TrackApi.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.StdId
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.utils.trackLogger

internal object CheckTestDeviceUtils {

    private const val TAG = "CheckTestDeviceUtils"

    /**
     * Entries are checked in list order, and the first field match ends the loop. Within an entry,
     * imei is tried first, then duid, ouid and custom client id. Blank jsonData returns false
     * without parsing or touching the remote config. For example, an entry with an empty imei and
     * an ouid equal to the device's matches through the ouid branch.
     */
    internal fun isTestDevice(appId: Long, jsonData: String, stdId: StdId? = GlobalConfigHelper.getStdIdManager().getStdId(), customClientId: String? = TrackApi.getInstance(appId).getCustomClientId(),
                     imei: String? = TrackApi.getInstance(appId).getImei()): Boolean {
        trackLogger().debug(
            TAG, "appId[$appId] jsonData = $jsonData"
        )
        if (jsonData.isBlank()) return false
        // A null stdId turns duid and ouid into empty strings, which never match, because every
        // branch requires a non-empty entry field.
        val netUniqueID = stdId?.duid ?: ""
        val ouid = stdId?.ouid ?: ""
        trackLogger().debug(
            TAG, "appId[$appId] customClientId=[$customClientId]"
        )
        var isMatch = false
        val deviceInfoList = DeviceInfo.parseDeviceInfoList(jsonData)
        trackLogger().debug(
            TAG, "deviceInfoList:$deviceInfoList"
        )
        for (item in deviceInfoList) {
            when {
                item.imei.isNotEmpty() && item.imei == imei -> {
                    isMatch = true
                    trackLogger().debug(
                        TAG, "appId[$appId] imei match = $isMatch"
                    )
                    break
                }
                item.duid.isNotEmpty() && item.duid == netUniqueID -> {
                    isMatch = true
                    trackLogger().debug(
                        TAG, "appId[$appId] duid match = $isMatch"
                    )
                    break
                }
                item.ouid.isNotEmpty() && item.ouid == ouid -> {
                    isMatch = true

                    trackLogger().debug(
                        TAG, "appId[$appId] ouid match = $isMatch"
                    )
                    break
                }
                item.customClientId.isNotEmpty() && item.customClientId == customClientId -> {
                    isMatch = true
                    trackLogger().debug(
                        TAG, "appId[$appId] customClientId match = $isMatch"
                    )
                    break
                }
            }

        }
        trackLogger().debug(
            TAG, "appId[$appId] isTestDevice $isMatch"
        )

        // The re-initialisation runs on every matching call, and the flag is set between release
        // and init.
        if(isMatch){
            // 测试设备：重新初始化远程配置
            TrackApi.getInstance(appId).getRemoteConfig().run {
                release()
                RemoteGlobalConfigManager.setTestDevice(true)
                init(true)
            }
        }
        return isMatch
    }
}
