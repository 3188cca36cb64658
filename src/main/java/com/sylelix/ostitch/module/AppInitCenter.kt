/*
 * Singleton module that fans out every lifecycle callback to each BaseAppInit in appInits, in list
 * order; it holds no other state and adds nothing of its own to the calls.
 */
package com.sylelix.ostitch.module

import android.content.res.Configuration
import java.util.LinkedList

internal object AppInitCenter : IModule {
    /**
     * Iteration follows insertion order; an empty list makes every callback a no-op.
     */
    private val appInits = LinkedList<BaseAppInit>()
    override fun onCreate() {
        for (appInit in appInits) {
            appInit.onCreate()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        for (appInit in appInits) {
            appInit.onConfigurationChanged(newConfig)
        }
    }

    override fun onLowMemory() {
        for (appInit in appInits) {
            appInit.onLowMemory()
        }
    }

    override fun onTerminate() {
        for (appInit in appInits) {
            appInit.onTerminate()
        }
    }

    override fun onTrimMemory(level: Int) {
        for (appInit in appInits) {
            appInit.onTrimMemory(level)
        }
    }

}
