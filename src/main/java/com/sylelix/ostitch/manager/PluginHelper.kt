/*
 * Forwards application lifecycle events to AppInitCenter through static entry points, so Java
 * callers can use them without an instance.
 */
package com.sylelix.ostitch.manager

import android.content.res.Configuration
import com.sylelix.ostitch.module.AppInitCenter

/**
 *  ostitch模块生命周期帮助类
 */
object PluginHelper {
    @JvmStatic
    fun init() {
        AppInitCenter.onCreate()
    }

    @JvmStatic
    fun onConfigurationChanged(newConfig: Configuration) {
        AppInitCenter.onConfigurationChanged(newConfig)
    }

    @JvmStatic
    fun onLowMemory() {
        AppInitCenter.onLowMemory()
    }

    @JvmStatic
    fun onDestroy() {
        // onDestroy forwards to AppInitCenter.onTerminate, not to a method with the same name.
        AppInitCenter.onTerminate()
    }

    @JvmStatic
    fun onTrimMemory(level: Int) {
        AppInitCenter.onTrimMemory(level)
    }
}
