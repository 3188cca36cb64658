/*
 * Drives the app through Robolectric and prints instead of asserting. First it prints the
 * application's launch params. For the launcher and push intents it prints the activity state,
 * React root module name, launch params and common params. Finally it lists which named components
 * OStitch reports and the native modules and view managers ComponentPackage creates.
 */
package com.oplus.feed

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactApplicationContext
import com.oplus.feed.base.track.LaunchManager
import com.oplus.feed.base.track.TrackEventUploadUtil
import com.oplus.feed.react.ComponentPackage
import com.sylelix.ostitch.OStitch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command (see README): creates the app as Android does, opens MainActivity from its
 * launcher intent and from a push intent, and prints what the app did.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}, launch params ${LaunchManager.getLaunchParams()}")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val push = Intent("com.oplus.feed.action.push").setPackage(app.packageName)
        for (intent in listOf(launcher, push)) {
            // setup drives the activity to resumed, and idling the main looper then runs work
            // posted during startup before anything is read. use closes the controller when each
            // intent is done.
            Robolectric.buildActivity(MainActivity::class.java, intent).setup().use { controller ->
                shadowOf(Looper.getMainLooper()).idle()
                val activity = controller.get()
                // The React root is taken as the first child of the content view; the cast throws
                // if anything else sits there.
                val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
                println("${intent.action}: ${activity.javaClass.simpleName} ${activity.lifecycle.currentState}, React root \"${root.jsModuleName}\"")
                println("  launch params ${LaunchManager.getLaunchParams()}")
                println("  common params ${TrackEventUploadUtil.getInstance().commonParams}")
            }
        }
        val names = listOf(
            "CommonComponent", "JumpAppStoreComponent", "FeedbackComponent", "HLogComponent",
            "FeedWebViewComponent", "OPushComponent", "RecordManagerImpl", "IdentityHelperImpl"
        )
        // Each name is checked with isComponentAvailable and printed as found or missing, so
        // nothing fails when one is absent.
        println("components: " + names.joinToString { "$it ${if (OStitch.isComponentAvailable(it)) "found" else "missing"}" })
        val context = ReactApplicationContext(app)
        println("native modules: ${ComponentPackage().createNativeModules(context).map { it.name }}")
        println("view managers: ${ComponentPackage().createViewManagers(context).map { it.name }}")
    }
}
