/*
 * Asserts startup behaviour that AppStart only prints: the application class and the React root
 * shown by MainActivity. It also checks the enter and exit types a push launch records in the
 * tracking common params, and that consent followed by repeated sdkInit calls sets up tracking
 * once.
 */
package com.oplus.feed

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactApplicationContext
import com.oplus.feed.base.track.LaunchManager
import com.oplus.feed.base.track.TrackEventUploadUtil
import com.oplus.feed.base.utils.SharedPrefUtil
import com.oplus.feed.react.ComponentPackage
import com.oplus.feed.react.module.CommonModule
import com.oplus.feed.testing.RecordingTrackComponent
import com.sylelix.ostitch.component.ComponentCollect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Declared with a getter, so each use calls getInstance and reads commonParams again.
     */
    private val params get() = TrackEventUploadUtil.getInstance().commonParams

    private fun launch(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    @Test
    fun appStartsAndMainActivityShowsTheReactRoot() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is FeedApplication)
        // start_duration is already present from application start, before any activity is built.
        assertTrue(LaunchManager.getLaunchParams().containsKey("start_duration"))
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        launch(intent).use { controller ->
            shadowOf(Looper.getMainLooper()).idle()
            val activity = controller.get()
            assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
            val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
            assertEquals("Mindy", root.jsModuleName)
        }
    }

    @Test
    fun pushLaunchTagsEnterIdFourAndKeysSetExitType() {
        val app = RuntimeEnvironment.getApplication()
        launch(Intent("com.oplus.feed.action.push").setPackage(app.packageName)).use {
            assertEquals("4", LaunchManager.getLaunchParams()["enter_id"])
            assertEquals("4", params["enter_id"])
            // Each ACTION_CLOSE_SYSTEM_DIALOGS broadcast carries a reason, and idling the main
            // looper delivers it. After that, "homekey" must give exit type "1" and "recentapps"
            // must give "2".
            for ((reason, type) in listOf("homekey" to "1", "recentapps" to "2")) {
                app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason))
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(type, params["exit_type"])
            }
        }
    }

    @Test
    fun consentThenSdkInitRunsTheSetupOnce() {
        val app = RuntimeEnvironment.getApplication()
        // The recording component is registered under RecordManagerImpl before the native modules
        // are created, so inits counts the setup that sdkInit performs.
        ComponentCollect.registerClass("RecordManagerImpl", RecordingTrackComponent::class.java)
        val modules = ComponentPackage().createNativeModules(ReactApplicationContext(app))
        val common = modules.first { it.name == "CommonModule" } as CommonModule
        assertTrue(SharedPrefUtil.isFirstStatement(app))
        // isFirstStatement stays true until saveFirstState records the consent.
        common.saveFirstState()
        assertFalse(SharedPrefUtil.isFirstStatement(app))
        common.sdkInit()
        // The second sdkInit must not set up tracking again, so inits stays at 1.
        common.sdkInit()
        assertEquals(1, RecordingTrackComponent.Recorder.inits)
        assertEquals("1", params["enter_id"])
    }
}
