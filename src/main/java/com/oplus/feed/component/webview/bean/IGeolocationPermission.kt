/*
 * Callback the host invokes with an origin's geolocation decision and whether to retain it.
 */
package com.oplus.feed.component.webview.bean

interface IGeolocationPermission {
    operator fun invoke(origin: String, allow: Boolean, retain: Boolean)
}
