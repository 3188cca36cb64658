package com.oplus.feed.base.utils

import android.content.Context

/**
 * Installed through JumperUtils.setProxy, which routes all jump calls here.
 */
interface IJumperUtilProxy {
    fun jumpTo(context: Context, uriStr: String): Int

    fun openWithMode(context: Context, url: String, mode: Int)
}
