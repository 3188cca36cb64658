package com.oplus.feed.base.utils

import android.content.Context

object JumperUtils {
    /**
     * Until setProxy is called, jumpTo returns 0 and openWithMode does nothing.
     */
    private var proxy: IJumperUtilProxy? = null

    @JvmStatic
    fun jumpTo(context: Context, uriStr: String): Int {
        return proxy?.jumpTo(context, uriStr) ?: 0
    }

    @JvmStatic
    fun setProxy(proxy: IJumperUtilProxy) {
        this.proxy = proxy
    }

    @JvmStatic
    fun openWithMode(context: Context, url: String, mode: Int) {
        proxy?.openWithMode(context, url, mode)
    }
}
