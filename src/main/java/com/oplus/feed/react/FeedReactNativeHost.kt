/*
 * Configures React Native to load the bundle entry "index", keeps the new architecture and
 * developer support off, and adds ComponentPackage to the autolinked packages.
 */
package com.oplus.feed.react

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost

class FeedReactNativeHost(application: Application) : DefaultReactNativeHost(application) {
    override fun getJSMainModuleName(): String = "index"
    override val isNewArchEnabled: Boolean
        get() = false
    override fun getUseDeveloperSupport(): Boolean = false

    override fun getPackages(): List<ReactPackage> {
        val packages = PackageList(this).packages
        packages.add(ComponentPackage())
        return packages
    }
}
