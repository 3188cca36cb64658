/*
 * Exposes the app's native modules and the WebView view manager to React Native.
 * FeedReactNativeHost appends this package after the autolinked packages so JavaScript can reach
 * them.
 */
package com.oplus.feed.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.NativeModule
import com.facebook.react.uimanager.ViewManager
import com.oplus.feed.react.module.CommonModule
import com.oplus.feed.react.module.FeedConstantsModule
import com.oplus.feed.react.module.FeedDeviceModule
import com.oplus.feed.react.module.FeedImageModule
import com.oplus.feed.react.module.FeedbackModule
import com.oplus.feed.react.module.LogModule
import com.oplus.feed.react.module.PushModule
import com.oplus.feed.react.module.TrackModule
import com.oplus.feed.react.webview.WebViewManager
import com.oplus.feed.react.webview.WebViewModule

class ComponentPackage : ReactPackage {

    /**
     * Builds fresh instances on each call, all bound to the same application context; the list
     * holds nine modules, and React requires each to report a distinct module name.
     */
    override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> {
        return listOf(
            FeedConstantsModule(context),
            CommonModule(context),
            LogModule(context),
            TrackModule(context),
            FeedDeviceModule(context),
            PushModule(context),
            FeedbackModule(context),
            FeedImageModule(context),
            WebViewModule(context),
        )
    }

    /**
     * WebViewManager is the only custom view this package adds.
     */
    override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(
            WebViewManager(context)
        )
    }
}
