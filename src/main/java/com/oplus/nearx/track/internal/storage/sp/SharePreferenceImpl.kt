/*
 * Wraps one named SharedPreferences file behind ISharePrefercence. The file is opened once at
 * construction, and one editor is created then and reused for every write, with each write applied
 * right away. Reads go straight to the preferences object and fall back to the caller's default
 * when a key is absent.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.Context
import android.content.SharedPreferences

import com.oplus.nearx.track.internal.utils.getLogger

class SharePreferenceImpl(context: Context, fileName: String) : ISharePrefercence {

    private val sharedPreferences: SharedPreferences
    private val editor: SharedPreferences.Editor


    init {
        sharedPreferences =
            try {
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            } catch (e: Exception) {
                getLogger().error("SharePreferenceImpl", e.toString())
                // If opening the file throws, the error is logged and EmptySharePreferenceImpl
                // stands in, so the edit() call below still has an object to work on.
                EmptySharePreferenceImpl()
            }

        editor = sharedPreferences.edit()
    }

    override fun putString(key: String, value: String?) {
        // apply() makes the value visible to later reads at once and writes it to disk in the
        // background.
        editor.putString(key, value).apply()
    }

    override fun getString(key: String, defaultValue: String?): String? {
        return sharedPreferences.getString(key, defaultValue)
    }


    override fun putBoolean(key: String, value: Boolean) {
        editor.putBoolean(key, value).apply()
    }

    override fun putLong(key: String, value: Long) {
        editor.putLong(key, value).apply()
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    companion object
}
