// Stand-in for the maker's client-id library (com.heytap.baselib.utils.ClientIdUtils): a random id made
// once per install and kept in SharedPreferences.
package com.heytap.baselib.utils

import android.content.Context
import java.util.UUID

object ClientIdUtils {
    private const val PREFS = "client_id_utils"
    private const val KEY = "local_id"

    @Synchronized
    fun getClientId(context: Context): String? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY, it).apply()
        }
    }

    fun buildIdMap(context: Context): Map<String, Any?>? = mapOf("localId" to getClientId(context))
}
