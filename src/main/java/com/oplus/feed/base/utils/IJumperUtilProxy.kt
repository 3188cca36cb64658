/*
 * Contract that JumperUtils delegates app status checks and URI jumps to.
 */
package com.oplus.feed.base.utils

import android.content.Context

interface IJumperUtilProxy {
    fun checkAppStatusByUri(context: Context, uriStr: String): Int

    fun jumpByUri(context: Context, url: String, requiredVersion: Int)
}
