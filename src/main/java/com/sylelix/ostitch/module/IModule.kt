/*
 * Lifecycle hooks, each with an empty default body so implementers may skip any.
 */
package com.sylelix.ostitch.module

import android.content.res.Configuration

interface IModule {
    fun onCreate() {}

    fun onConfigurationChanged(newConfig: Configuration) {}

    fun onLowMemory() {}

    fun onTerminate() {}

    fun onTrimMemory(level: Int) {}
}
