/*
 * Forwards grant, deny and resource queries to the wrapped platform request unchanged;
 * WebViewModule settles each request with one of grant or deny.
 */
package com.oplus.feed.webview.bean

import android.webkit.PermissionRequest
import com.oplus.feed.component.webview.bean.IPermissionRequest

/**
 * Exposes a WebView permission request (camera, microphone, protected media) to the host.
 */
class PermissionRequestWrapper(private val request: PermissionRequest) : IPermissionRequest {
    override fun grant(resources: Array<String>) {
        request.grant(resources)
    }

    override fun deny() {
        request.deny()
    }

    override fun getResources(): Array<String>? = request.resources
}
