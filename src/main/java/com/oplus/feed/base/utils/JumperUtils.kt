/*
 * Static entry point for app status checks and URI jumps that forwards to an IJumperUtilProxy
 * supplied at runtime through setProxy. Each setProxy call replaces the previous proxy, and the
 * caller's context and arguments are passed on unchanged.
 */
package com.oplus.feed.base.utils

import android.content.Context

object JumperUtils {
    /**
     * Until setProxy is called, checkAppStatusByUri returns 0 and jumpByUri does nothing.
     */
    private var proxy: IJumperUtilProxy? = null

    @JvmStatic
    fun checkAppStatusByUri(context: Context, uriStr: String): Int {
        return proxy?.checkAppStatusByUri(context, uriStr) ?: 0
    }

    @JvmStatic
    fun setProxy(proxy: IJumperUtilProxy) {
        this.proxy = proxy
    }

    @JvmStatic
    fun jumpByUri(context: Context, url: String, requiredVersion: Int) {
        proxy?.jumpByUri(context, url, requiredVersion)
    }
}
