/*
 * Declares the typed key-value calls the SDK uses; each getter takes the value to return when the
 * key is absent, and putString accepts null.
 */
package com.oplus.nearx.track.internal.storage.sp

/**
 * Key/value store of the SDK.
 */
interface ISharePrefercence {

    fun putString(key: String, value: String?)

    fun getString(key: String, defaultValue: String?): String?

    fun putBoolean(key: String, value: Boolean)

    fun putLong(key: String, value: Long)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun getInt(key: String, defaultValue: Int): Int

    fun getLong(key: String, defaultValue: Long): Long
}
