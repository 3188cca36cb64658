/*
 * Adds a header listing each registered app's product config versions to every outgoing OkHttp
 * request, and reads the same header back from the response to start config updates. intercept
 * calls buildAppConfVersion before the request goes out. After the response arrives, it passes the
 * returned header value to handleGatewayUpdate. That method sends keys starting with "compass_" to
 * each app's remote config. It sends all other keys to the default instance's upload worker as
 * randomly delayed messages.
 */
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.upload.TrackUploadManager
import com.oplus.nearx.track.internal.utils.getLogger
import kotlin.random.Random
import okhttp3.Interceptor
import okhttp3.Response

internal class CloudCtrlUpdateInterceptor : Interceptor {

    /**
     * Parses comma-separated "key:version" entries. For example, "compass_a:3,50351:7" calls
     * notifyUpdate("compass_a", 3) on every app and queues message 50351 carrying key "50351" and
     * version 7.
     */
    fun handleGatewayUpdate(result: String) {
        getLogger().debug(
            "GatewayUpdate",
            "gateway exists update, result=[$result]"
        )

        for (pair in result.split(",")) {
            val keyValue = pair.split(":")
            // Entries without a colon are skipped, and any parts after the second are ignored.
            if (keyValue.size >= 2) {
                val key = keyValue[0]
                val versionStr = keyValue[1]
                // A version that is not a number becomes 0, so the entry is still sent on rather
                // than dropped.
                val version = versionStr.toIntOrNull() ?: 0

                if (key.startsWith("compass_")) {
                    // A failure in one app's notifyUpdate stops the loop over the remaining apps
                    // for this key, but the error is logged and later entries are still handled.
                    try {
                        ContextManager
                            .appIds
                            ?.forEach { appId ->
                                TrackApi
                                    .getInstance(appId)
                                    .getRemoteConfig()
                                    .notifyUpdate(key, version)
                            }
                    } catch (t: Throwable) {
                        getLogger().error("CloudCtrlUpdateInterceptor", "Throwable error=[$t]")
                    }
                } else {
                    // Keys other than "compass_" keys only reach the default instance; if there is
                    // none, the entry is logged and dropped.
                    val trackApi = TrackApi.getDefaultInstance()
                    if (trackApi != null) {
                        val uploadManager = trackApi.getUploadManager()
                        // random delay of up to 10 minutes
                        val delay = Random.nextLong(0, 10 * 60 * 1000)
                        // Only the exact key "50351" uses message code 50351. Every other key uses
                        // 1281. The delay ranges from 0 to 599999 ms because the upper bound of
                        // nextLong is exclusive.
                        if (key == "50351") {
                            uploadManager
                                .worker
                                .sendProductMessageDelayed(
                                    50351,
                                    delay,
                                    key,
                                    version
                                )
                        } else {
                            uploadManager
                                .worker
                                .sendProductMessageDelayed(
                                    1281,
                                    delay,
                                    key,
                                    version
                                )
                        }
                    } else {
                        getLogger().warn(
                            "CloudCtrlUpdateInterceptor",
                            "trackApi for app is null"
                        )
                    }
                }
            }
        }
    }


    /**
     * header() replaces any existing value of this header on the request. Response handling runs
     * on the calling thread before the response is returned.
     */
    override fun intercept(chain: Interceptor.Chain): Response {

        val value = buildAppConfVersion()
        val response = chain.proceed(
            chain.request().newBuilder().header("TAP-APP-CONF-VER", value).build()
        )
        response.header("TAP-APP-CONF-VER")?.let {
            handleGatewayUpdate(it)
        }
        return response
    }

    /**
     * Keyed by product, so if two apps report the same product, the later app's version wins. For
     * example, ("p1",2) then ("p1",5) gives "p1:5". Returns an empty string when appIds is null or
     * no versions exist.
     */
    fun buildAppConfVersion(): String {
        val versionList = mutableMapOf<String, String>()
        ContextManager.appIds?.forEach { appId ->

            TrackApi.getInstance(appId).getRemoteConfig().getProductVersions().forEach { prodVer ->
                getLogger().debug(
                    "CloudCtrlUpdateInterceptor",
                    "appId=[$appId] productVersion=$prodVer"
                )
                versionList[prodVer.first] = prodVer.second.toString()
            }
        }

        // mutableMapOf keeps insertion order, so products appear in the order they were first
        // seen.
        return versionList.map { "${it.key}:${it.value}" }.joinToString(",")
    }

    companion object
}
