/*
 * Implements SharedPreferences without storage: every getter returns the caller's default,
 * contains is always false and getAll gives an empty map.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.SharedPreferences

/**
 * Used when the real preferences cannot be opened: reads give the defaults, writes are dropped.
 */
class EmptySharePreferenceImpl : SharedPreferences {

    /**
     * One editor serves every edit() call; each put returns it so chained calls still work, and
     * nothing is kept.
     */
    private val editor = object : SharedPreferences.Editor {
        override fun putString(key: String?, value: String?) = this
        override fun putStringSet(key: String?, values: MutableSet<String>?) = this
        override fun putInt(key: String?, value: Int) = this
        override fun putLong(key: String?, value: Long) = this
        override fun putFloat(key: String?, value: Float) = this
        override fun putBoolean(key: String?, value: Boolean) = this
        override fun remove(key: String?) = this
        override fun clear() = this
        // commit reports false, telling callers that check it that nothing was written; apply has
        // nothing to do.
        override fun commit() = false
        override fun apply() {}
    }

    /**
     * A new empty map per call, so a caller that changes it affects nothing here.
     */
    override fun getAll(): MutableMap<String, *> = mutableMapOf<String, Any>()
    override fun getString(key: String?, defValue: String?) = defValue
    override fun getStringSet(key: String?, defValues: MutableSet<String>?) = defValues
    override fun getInt(key: String?, defValue: Int) = defValue
    override fun getLong(key: String?, defValue: Long) = defValue
    override fun getFloat(key: String?, defValue: Float) = defValue
    override fun getBoolean(key: String?, defValue: Boolean) = defValue
    override fun contains(key: String?) = false
    override fun edit(): SharedPreferences.Editor = editor
    /**
     * Listeners are neither kept nor called, since values never change.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {}
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {}
}
