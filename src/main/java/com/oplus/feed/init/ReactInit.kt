/*
 * Loads native libraries through SoLoader, then gives ReactNativeFlipper the host's React instance
 * manager, which is only requested after SoLoader is initialized.
 */
package com.oplus.feed.init

import android.content.Context
import com.facebook.react.ReactNativeHost
import com.facebook.soloader.SoLoader
import com.oplus.feed.ReactNativeFlipper

class ReactInit {
    fun init(context: Context, reactNativeHost: ReactNativeHost) {
        SoLoader.init(context, false)
        ReactNativeFlipper.initFlipper(context, reactNativeHost.reactInstanceManager)
    }
}
