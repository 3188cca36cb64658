/*
 * Builds a config update check from the caller's items and the device conditions, sends it as a
 * single URL and decodes the reply. checkUpdate fills a CheckUpdateConfigRequest from
 * matchConditions with the retry count applied, and then sendRequest encodes it with the Wire
 * adapter, gzips it, Base64-url-encodes it and places it in the body query parameter. A success
 * status with a body is ungzipped and decoded. Any other outcome is logged, and the method returns
 * a response built from the HTTP code, or from -1 when no response arrived.
 */
package com.oplus.nearx.cloudconfig.datasource

import com.heytap.common.Logger
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.oplus.nearx.cloudconfig.bean.SystemCondition
import com.oplus.nearx.cloudconfig.bean.gzip
import com.oplus.nearx.cloudconfig.bean.unGzip
import com.oplus.nearx.cloudconfig.device.MatchConditions
import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import java.io.IOException
import java.util.Base64
import java.util.concurrent.TimeoutException

/**
 * 负责配置的检查更新
 */
internal class CheckUpdateRequest(
    private val client: ICloudHttpClient,
    private val logger: Logger,
    /**
     * 所属业务的产品id
     */
    private val productId: String,

    /**
     * 设备条件
     */
    private val matchConditions: MatchConditions
) {
    /**
     * Lets any value, usually a message string built in place, be logged through its toString()
     * under the given tag. logDebug is used on the failure paths and logInfo on success.
     */
    private fun Any.logDebug(tag: String? = "Request") {
        logger.debug(tag, toString())
    }

    private fun Any.logInfo(tag: String? = "Request") {
        logger.info(tag, toString())
    }

    /**
     * 检查配置更新
     * @param checkUpdateUrl String
     * @param items List<CheckUpdateConfigItem>
     * @param retry Int 重试次数
     * @return CheckUpdateConfigResponse
     */
    fun checkUpdate(
        checkUpdateUrl: String,
        items: List<CheckUpdateConfigItem>,
        retry: Int
    ): CheckUpdateConfigResponse {
        //进行条件的筛选,并封装请求
        return matchConditions.withRetryCount(retry).run {
            // Inside this run block the receiver is the MatchConditions returned by
            // withRetryCount, so packageName, appVersion and the other bare names below are read
            // from it and not from this class.
            CheckUpdateConfigRequest(
                items,
                productId,
                SystemCondition(
                    package_name = packageName, version_code = appVersion, build_number = romVersion,
                    channel_id = channelId, platform_brand = brand, platform_os_version = osVersion,
                    platform_android_version = androidVersion, model = model, region_code = regionCode,
                    adg_model = osType, preview = deviceType
                ), customParams
            )
        }.let { request ->
            sendRequest(checkUpdateUrl, request)
        }
    }

    private fun sendRequest(
        checkUpdateUrl: String,
        request: CheckUpdateConfigRequest
    ): CheckUpdateConfigResponse {
        // The payload goes through three steps in order: proto bytes, then gzip, then URL-safe
        // Base64. The result can then be carried as a query parameter value without further
        // escaping.
        Base64.getUrlEncoder().encodeToString(
            CheckUpdateConfigRequest.ADAPTER.encode(request).gzip()
        ).let { encodedString ->
            buildRequestUrl(checkUpdateUrl, encodedString)
        }.run {
            IRequest.Builder()
                .url(this)
                .addHeader("cloud_conf_product_id", request.product_id?:"")
                .setTimeout(10000, 10000, -1)
                .build().run {
                    // Declared outside the try so the fallback at the end can still report the
                    // HTTP code when a caught exception is thrown after execute has returned.
                    var response: IResponse? = null
                    try {
                        response = client.execute(this)
                        val responseBodyBytes = response.body

                        // Both a success status and a non-null body are needed. A success status
                        // with no body falls to the error branch and is logged at debug level.
                        if (response.isSuccess && responseBodyBytes != null) {
                            val updateConfigResponse = CheckUpdateConfigResponse.ADAPTER.decode(
                                responseBodyBytes.unGzip()
                            )
                            "url: ${this.url} \n request: $request \n response: $updateConfigResponse".logInfo()
                            return updateConfigResponse
                        } else {
                            val logInfo =
                                "url: ${this.url} , request: $request \n error response: code[" + response.code +
                                        "], reason: ${response.message}, \n header[${response.header}],\n body:[${responseBodyBytes?.let {
                                            String(it, Charsets.UTF_8)
                                        }}] "
                            logInfo.logDebug()
                        }
                    } catch (e: IOException) {
                        "url: ${this.url} , request: $request \n error :$e ".logDebug()
                    } catch (e: TimeoutException) {
                        "url: ${this.url} , request: $request \n error :$e  ".logDebug()
                    }
                    // Reached after a failed status, a missing body, or a caught IOException or
                    // TimeoutException. response is null only when execute itself threw, which
                    // gives -1.
                    return CheckUpdateConfigResponse(response?.code ?: -1)
                }
        }
    }

    private fun buildRequestUrl(checkUpdateUrl: String, encodedString: String?): String {
        // Appends with & when the URL already has a query string, otherwise starts one with ?. For
        // example "/check?a=1" becomes "/check?a=1&body=<payload>&cloudConfigVersion=..." and
        // "/check" becomes "/check?body=<payload>&cloudConfigVersion=...".
        return (if (checkUpdateUrl.contains("?")) "$checkUpdateUrl&" else "$checkUpdateUrl?") + "body=$encodedString&cloudConfigVersion=3.1.0"
    }
}
