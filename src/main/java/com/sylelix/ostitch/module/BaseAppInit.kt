/*
 * Module base with empty callback bodies, so subclasses override only the hooks they need.
 */
package com.sylelix.ostitch.module

import android.content.res.Configuration

abstract class BaseAppInit : IModule {
    override fun onCreate() {}
    override fun onConfigurationChanged(newConfig: Configuration) {}
    override fun onLowMemory() {}
    override fun onTerminate() {}
    override fun onTrimMemory(level: Int) {}
}
