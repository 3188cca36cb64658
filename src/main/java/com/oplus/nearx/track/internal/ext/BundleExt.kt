/*
 * Reads Bundle values so that any exception from a read yields null or the caller's default
 * instead of propagating.
 */
package com.oplus.nearx.track.internal.ext

import android.os.Bundle
import java.util.ArrayList

/**
 * bundle安全取值
 */
internal fun Bundle.getStringSafely(key: String?): String? =
    runCatching { getString(key) }.getOrNull()

/**
 * Both a missing key and a failed read give defaultValue, which is 0 unless passed.
 */
internal fun Bundle.getIntSafely(key: String?, defaultValue: Int = 0) =
    runCatching { getInt(key, defaultValue) }.getOrDefault(defaultValue)


internal fun Bundle.getLongArraySafely(key: String?): LongArray? =
    runCatching { getLongArray(key) }.getOrNull()


internal fun Bundle.getLongSafely(key: String?, defaultValue: Long = 0): Long =
    runCatching {
        getLong(key, defaultValue)
    }.getOrDefault(defaultValue)

internal fun Bundle.getStringArrayListSafely(key: String?): ArrayList<String>? =
    runCatching { getStringArrayList(key) }.getOrNull()
