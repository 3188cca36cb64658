/*
 * Small helpers: MD5 hex digests, the app's version name, a connectivity check and the error rule
 * for SDK misuse.
 */
package com.oplus.nearx.cloudconfig.util

import android.content.Context
import android.net.ConnectivityManager
import com.heytap.common.Logger
import com.oplus.nearx.cloudconfig.Env
import java.security.MessageDigest

/** The MD5 of the text, in hex. */
fun String.digest(): String = toByteArray().md5Hex()

/**
 * Each byte becomes two lowercase hex digits, so the result is always 32 characters.
 */
fun ByteArray.md5Hex(): String =
    MessageDigest.getInstance("MD5").digest(this).joinToString("") { "%02x".format(it) }

fun getBusinessVersionName(context: Context, logger: Logger): String = try {
    // A missing version name, or a failure to read the package info, gives an empty string.
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
} catch (e: Exception) {
    logger.warn("Utils", "read versionName failed: $e")
    ""
}

@Suppress("DEPRECATION")
fun isNetworkAvailable(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    // No connectivity service or no active network counts as offline.
    return manager?.activeNetworkInfo?.isConnected == true
}

/**
 * A misuse of the SDK: it fails in a debug environment and is logged in release.
 */
fun reportError(msg: String, env: Env, logger: Logger) {
    if (env.isDebug()) throw IllegalArgumentException(msg)
    logger.error("CloudConfig", msg)
}
