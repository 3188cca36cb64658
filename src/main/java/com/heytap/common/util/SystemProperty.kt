package com.heytap.common.util

import android.util.Log

object SystemProperty {

    /**
     * Looked up by reflection; this is null when the class is absent, so every use must handle
     * null.
     */
    private var systemPropertiesClass = findClass("android.os.SystemProperties")

    private fun findClass(className: String): Class<*>? {
        return try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            Log.e("SysteProperty", "findClass")
            null
        }
    }

    /**
     * Value of a system property, or def when it is unset or cannot be read.
     */
    fun get(key: String, def: String = ""): String {
        return try {
            (systemPropertiesClass?.getMethod("get", String::class.java, String::class.java)
                ?.invoke(null, key, def) as? String) ?: def
        } catch (e: Throwable) {
            def
        }
    }
}
