package com.heytap.httpdns.webkit.extension.internal

import android.net.Uri
import com.heytap.common.bean.UrlInfo
import com.heytap.common.iinterface.IUrlParse

/**
 * Host and port of a URL (port 0 when the URL names none); null without a host.
 */
internal class HttpUrlParse : IUrlParse {
    override fun parse(url: String): UrlInfo? {
        val uri = Uri.parse(url)
        val host = uri.host ?: return null
        return UrlInfo(host, uri.port.coerceAtLeast(0))
    }
}
