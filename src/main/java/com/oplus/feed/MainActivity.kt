/*
 * Hosts the React Native UI, rendered through DefaultReactActivityDelegate with the
 * new-architecture flags from DefaultNewArchitectureEntryPoint. On creation it starts a device key
 * watcher and tags push-action launches with an enter id. Each incoming intent, from onCreate or
 * onNewIntent, is handed to ExternalJumpHelper. Home and recent-apps key presses set an exit_type
 * tracking parameter. A document-creation launcher returns the chosen URI to FeedImageModule.
 */
package com.oplus.feed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.sylelix.ostitch.annotation.pagerouter.Router
import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.base.track.LaunchManager
import com.oplus.feed.base.track.TrackEventUploadUtil
import com.oplus.feed.base.utils.DeviceKeyClickWatcher
import com.oplus.feed.base.utils.ExternalJumpHelper
import com.oplus.feed.react.module.FeedImageModule

@Router
class MainActivity : ReactActivity(), DeviceKeyClickWatcher.OnKeyListener {
	/**
	 * Created in onCreate and unregistered in onDestroy; it stays null before onCreate runs.
	 */
	private var keyClickWatcher: DeviceKeyClickWatcher? = null

	/**
	 * registerForActivityResult must be called before the activity is started, which a property
	 * initializer satisfies. The input string is the suggested document name, and the result URI,
	 * null on cancel, goes unchanged to handleSaveResult.
	 */
	val saveDocumentLauncher: ActivityResultLauncher<String> = registerForActivityResult(object : ActivityResultContracts.CreateDocument() {
		// androidx.activity 1.2 has no CreateDocument(mimeType): the type is set here
		override fun createIntent(context: Context, input: String): Intent = super.createIntent(context, input).setType("image/*")
	}) {uri ->
		FeedImageModule.handleSaveResult(uri)
	}

	/**
	 * Must match the component name registered on the JavaScript side.
	 */
	override fun getMainComponentName(): String {
		return "Mindy"
	}

	override fun createReactActivityDelegate(): ReactActivityDelegate {
		return DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled, DefaultNewArchitectureEntryPoint.concurrentReactEnabled)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Passing null instead of savedInstanceState means no saved state is restored when the
		// activity is recreated.
		super.onCreate(null)
		LogUtils.logWarn("MainActivity","onCreate")

		keyClickWatcher = DeviceKeyClickWatcher(this, this)

		try {
			val action = intent.action
			// Only the push action sets enter_id; other launches keep whatever enter id was set
			// elsewhere.
			if (action != null && action == "com.oplus.feed.action.push") {
				// 上报初始化入口ID
				LaunchManager.setEnterId("4")
				TrackEventUploadUtil.getInstance().addCommonParam("enter_id", "4")
			}
		} catch (e: Throwable) {
			LogUtils.logVerbose("MainActivity", "push call failed:{${e.stackTraceToString()}}")
		}
		ExternalJumpHelper.handleExternalJump(this, intent)
	}

	override fun onDestroy() {
		super.onDestroy()
		LogUtils.logWarn("MainActivity", "onDestroy")
		keyClickWatcher?.unregister()
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		LogUtils.logWarn("MainActivity","onNewIntent,intent=${intent?.action}")
		// Intents delivered to a running instance go through the same external jump handling as
		// the one in onCreate.
		ExternalJumpHelper.handleExternalJump(this, intent!!)
	}

	override fun onHomeKey() {
		// Sets exit_type as a common parameter, so events uploaded later carry it: 1 for home and
		// 2 for recent apps.
		TrackEventUploadUtil.getInstance().addCommonParam("exit_type", "1")
	}

	override fun onRecentAppsKey() {
		TrackEventUploadUtil.getInstance().addCommonParam("exit_type", "2")
	}

	companion object {
	}
}
