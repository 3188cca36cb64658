/*
 * Stores and reads long and string settings in one private SharedPreferences file named "common-"
 * followed by the suffix given to init. Writes go through apply(), so they are asynchronous, and
 * each write is logged with its key and value.
 */
package com.heytap.nearx.cloudconfig.basekit.sp

import android.content.Context
import android.content.SharedPreferences

import com.oplus.nearx.cloudconfig.util.LogUtils

object SPUtils {
    private var spPrefix = "common"

    /**
     * init must set this before any get or put is called, or the access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var spConfig: SharedPreferences

    private var context: Context? = null

    fun init(context: Context, spSuffix: String) {
        this.context = context
        spConfig = context.getSharedPreferences(spPrefix + "-" + spSuffix, Context.MODE_PRIVATE)
    }

    fun putLong(key: String, value: Long) {
        spConfig.edit().putLong(key, value).apply()
        LogUtils.log("updateSpLong", "update sp data. {$key -> $value} ")
    }

    fun getLong(key: String, defaultValue: Long = 0L): Long = spConfig.getLong(key, defaultValue)


    fun getString(key: String, defaultValue: String = ""): String? = spConfig.getString(key, defaultValue)


    fun putString(key: String, value: String) {
        spConfig.edit().putString(key, value).apply()
        LogUtils.log("updateSpStr", "update sp data. {$key -> $value} ")
    }

}
