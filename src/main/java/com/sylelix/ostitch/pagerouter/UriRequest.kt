/*
 * Request for opening a URI: its Builder collects launch settings with defaults of zero, null or
 * an empty Bundle, init copies each into the request, and start hands the finished request to
 * OStitch.openUri.
 */
package com.sylelix.ostitch.pagerouter

import android.content.Context
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import com.sylelix.ostitch.OStitch
import com.sylelix.ostitch.model.StitchRequest

open class UriRequest(builder: Builder) : StitchRequest(builder) {
    val context: Context
    var bundle: Bundle
    var requestCode: Int
    var enterAnim: Int
    var exitAnim: Int
    var flags: Int
    var options: ActivityOptionsCompat?
    var data: Uri?
    var action: String?
    var uriCallBack: UriCallBack?
    var serviceConnection: ServiceConnection?

    fun start() {
        OStitch.openUri(this)
    }

    /**
     * The uri string becomes the component name used by StitchRequest.
     */
    open class Builder(context: Context, uri: String) :
        StitchRequest.Builder(uri) {
        val context: Context = context
        var requestCode = 0
        var enterAnim = 0
        var exitAnim = 0
        var flags = 0
        var options: ActivityOptionsCompat? = null
        var data: Uri? = null
        var action: String? = null
        var callback: UriCallBack? = null
        var serviceConnection: ServiceConnection? = null
        var bundle: Bundle = Bundle()

        /**
         * Open so subclass builders can return their own request type.
         */
        open fun build(): UriRequest {
            return UriRequest(this)
        }

        /**
         * Returns the base Builder type, but build() on it still dispatches to a subclass
         * override.
         */
        fun withData(data: Uri): Builder {
            this.data = data
            return this
        }

        fun withFlags(flags: Int): Builder {
            this.flags = flags
            return this
        }
    }

    init {
        context = builder.context
        // The Bundle object itself is shared, so later builder edits to it show up in the request.
        bundle = builder.bundle
        requestCode = builder.requestCode
        enterAnim = builder.enterAnim
        exitAnim = builder.exitAnim
        flags = builder.flags
        options = builder.options
        data = builder.data
        action = builder.action
        uriCallBack = builder.callback
        serviceConnection = builder.serviceConnection
    }
}
