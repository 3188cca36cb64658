/*
 * Lets the host read the requested resources, then grant some or deny.
 */
package com.oplus.feed.component.webview.bean

interface IPermissionRequest {
    fun grant(resources: Array<String>)
    fun deny()
    fun getResources(): Array<String>?
}
