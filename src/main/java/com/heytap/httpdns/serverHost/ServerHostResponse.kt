package com.heytap.httpdns.serverHost

import android.net.Uri
import com.heytap.common.Logger
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.nearx.net.IResponse

/**
 * A server answer as the HTTP-DNS logic reads it: 2xx counts as success, the body as UTF-8 text.
 */
class ServerHostResponse(
    val body: String?,
    val isSuccess: Boolean,
    val headers: Map<String, String>?,
    val message: String?,
    val serverIp: String? = null
) {
    companion object {
        fun create(
            tag: String,
            url: String,
            response: IResponse?,
            cacheable: Boolean,
            env: EnvironmentVariant,
            logger: Logger?
        ): ServerHostResponse {
            if (response == null) {
                logger?.d(tag, "no response from $url ($env)")
                return ServerHostResponse(null, false, null, "no response")
            }
            val body = response.bodyString
            logger?.d(tag, "response of $url: code=${response.code}, cacheable=$cacheable, body=$body")
            return ServerHostResponse(body, response.isSuccess, response.headers, response.message, Uri.parse(url).host)
        }
    }
}
