/*
 * Lets an IHttpHandler build the core IResponse once, at construction. A null message becomes
 * defaultValue(), and body and contentLength are passed on as functions without being called here.
 */
package com.heytap.httpdns.webkit.extension.util

import com.heytap.common.util.defaultValue
import com.heytap.nearx.net.IResponse

internal class HttpResponse(
    code: Int,
    message: String?,
    header: Map<String, String>,
    body: () -> ByteArray,
    contentLength: () -> Long,
    configs: MutableMap<String, Any>
) {
    val response: IResponse =
            IResponse(
                code,
                message.defaultValue(),
                header,
                body,
                contentLength,
                configs
            )
}
