/*
 * Adapts WebView's file chooser callback to IValueCallback.
 */
package com.oplus.feed.webview.bean

import android.net.Uri
import android.webkit.ValueCallback
import com.oplus.feed.component.webview.bean.IValueCallback

/**
 * Passes the chosen files to the WebView's file chooser callback; null entries are dropped and a
 * null result cancels the chooser.
 */
class ValueCallbackWrapper(private val callback: ValueCallback<Array<Uri>>) :
    IValueCallback<Array<Uri?>?> {
    /**
     * Generics are erased, so the cast only lets null through. For example, [a, null, b] becomes
     * [a, b], and an array of nulls becomes an empty array, not a cancel.
     */
    override fun onReceiveValue(value: Array<Uri?>?) {
        // WebView takes null as "cancelled"
        @Suppress("UNCHECKED_CAST")
        (callback as ValueCallback<Array<Uri>?>).onReceiveValue(value?.filterNotNull()?.toTypedArray())
    }
}
