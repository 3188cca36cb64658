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
}
