/*
 * Callbacks a web view raises toward its host for load progress, geolocation prompts, file
 * choosing and permission requests; the host answers the last three through the callback objects
 * it is given.
 */
package com.oplus.feed.component.webview

import android.net.Uri
import com.oplus.feed.component.webview.bean.IGeolocationPermission
import com.oplus.feed.component.webview.bean.IPermissionRequest
import com.oplus.feed.component.webview.bean.IValueCallback

interface IWebChromeClient {
    fun onProgressChanged(view: IWebViewInfo, url: String?, progress: Int)

    fun onGeolocationPermissionsShowPrompt(origin: String, callback: IGeolocationPermission)

    fun onShowFileChooser(acceptTypes: Array<String>?, multiple: Boolean, filePathCallback: IValueCallback<Array<Uri?>?>?): Boolean

    fun onPermissionRequest(request: IPermissionRequest)
}
