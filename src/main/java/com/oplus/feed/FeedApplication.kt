/*
 * Starts the app and serves as its React Native application. attachBaseContext runs the module
 * agent init, hands the app to AppUtil and records a start time. onCreate then runs the plugin,
 * React and SDK init steps and registers activity lifecycle callbacks. It ends by reporting the
 * startup duration to LaunchManager. Configuration and memory callbacks are forwarded to
 * PluginHelper. The React Native host is built lazily on first access and hands the first
 * initialized ReactContext to ReactEventHandler.
 */
package com.oplus.feed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.ReactContext
import com.facebook.react.ReactInstanceEventListener
import com.sylelix.ostitch.generated.ModuleAgentInit
import com.sylelix.ostitch.manager.PluginHelper
import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.base.track.LaunchManager
import com.oplus.feed.base.utils.AppUtil
import com.oplus.feed.base.utils.SharedPrefUtil
import com.oplus.feed.init.InitSdkAhead
import com.oplus.feed.init.ReactInit
import com.oplus.feed.init.SdkInit
import com.oplus.feed.lifecycle.FeedActivityLifecycleCallbacks
import com.oplus.feed.react.FeedReactNativeHost
import com.oplus.feed.react.event.ReactEventHandler

class FeedApplication : Application(), ReactApplication {

	private val TAG: String = "FeedApplication"

	/**
	 * startTime is set in attachBaseContext and createdTime at the end of onCreate; their
	 * difference in milliseconds is reported as start_duration, e.g. 1000 and 1350 give "350".
	 */
	private var startTime = 0L
	private var createdTime = 0L
	private var created = false

	/**
	 * ModuleAgentInit failures are swallowed so startup continues. It runs before the base context
	 * is attached.
	 */
	override fun attachBaseContext(base: Context?) {
		try {
			ModuleAgentInit.init(this)
		} catch (e: Throwable) {
		}
		super.attachBaseContext(base)
		// AppUtil receives the application only after super.attachBaseContext has attached the
		// base context.
		AppUtil.initApplication(this)
		startTime = System.currentTimeMillis()
	}

	override fun onCreate() {
		PluginHelper.init()
		super.onCreate()
		created = true
		// Reading reactNativeHost here is the first access in the shown code, so it builds
		// FeedReactNativeHost and registers its context listener.
		ReactInit().init(this, reactNativeHost)
		InitSdkAhead.init(this)
		try {
			LogUtils.logVerbose(TAG, "sdkinit begin to init")
			// SdkInit runs only when isFirstStatement returns false. Any throw is caught and
			// logged at verbose level, but that log is dropped unless LogUtils is already enabled.
			val isFirstStatement = SharedPrefUtil.isFirstStatement(this)
			if (!isFirstStatement) {
				SdkInit.init(this)
			}
		} catch (th: Throwable) {
			LogUtils.logVerbose(TAG, "sdkinit call failed:{${th.stackTraceToString()}}")
		}

		AppUtil.addStatusListener(object : AppUtil.OnAppStatusChangedListener{
			override fun onAppForeground(activity: Activity) {

			}

			override fun onAppBackground(activity: Activity) {

			}
		})
		registerActivityLifecycleCallbacks(FeedActivityLifecycleCallbacks())
		createdTime = System.currentTimeMillis()
		if (created) {
			LaunchManager.putLaunchParam("start_duration", (createdTime - startTime).toString())
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		PluginHelper.onConfigurationChanged(newConfig)
	}

	override fun onLowMemory() {
		super.onLowMemory()
		PluginHelper.onLowMemory()
	}

	override fun onTrimMemory(level: Int) {
		super.onTrimMemory(level)
		PluginHelper.onTrimMemory(level)
	}

	/**
	 * Kotlin's default lazy is synchronized, so only one host is built even if several threads ask
	 * for it at once.
	 */
	private val reactNativeHostLazy: Lazy<FeedReactNativeHost> = lazy {
		FeedReactNativeHost(this).apply {
			reactInstanceManager.addReactInstanceEventListener(object : ReactInstanceEventListener {
				override fun onReactContextInitialized(reactContext: ReactContext?) {
					// The listener removes itself on its first call, so ReactEventHandler receives
					// only the first initialized context and no later ones.
					reactInstanceManager.removeReactInstanceEventListener(this)
					ReactEventHandler.setReactContext(reactContext)
				}
			})
		}
	}

	/**
	 * Exposes the concrete host type; getReactNativeHost returns this same lazily built instance.
	 */
	val feedReactNativeHost: FeedReactNativeHost
		get() = reactNativeHostLazy.value

	override fun getReactNativeHost(): ReactNativeHost {
		return feedReactNativeHost
	}
}
