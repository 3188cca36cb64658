/*
 * Adapts the platform callback to IGeolocationPermission, passing origin, allow and retain
 * straight through unchanged.
 */
package com.oplus.feed.webview.bean

import android.webkit.GeolocationPermissions
import com.oplus.feed.component.webview.bean.IGeolocationPermission

/**
 * Hands the answer to a geolocation prompt back to the WebView's callback.
 */
class GeolocationPermissionWrapper(private val callback: GeolocationPermissions.Callback) :
    IGeolocationPermission {
    override fun invoke(origin: String, allow: Boolean, retain: Boolean) {
        callback.invoke(origin, allow, retain)
    }
}
