/*
 * Robolectric tests of launch tracking and foreground detection. FeedActivityLifecycleCallbacks,
 * registered by the application, reports launch and exit events through TrackEventUploadUtil.
 * LaunchManager supplies the launch parameters, and DefaultActivityLifecycleImpl notifies
 * foreground listeners. These are process-wide singletons, so each test starts by resetting their
 * state.
 */
package com.oplus.feed.lifecycle

import android.app.Activity
import android.app.Application
import com.oplus.feed.base.track.IRecordManager
import com.oplus.feed.base.track.LaunchManager
import com.oplus.feed.base.track.TrackConfig
import com.oplus.feed.base.track.TrackEventUploadUtil
import com.oplus.feed.base.utils.AppUtil
import com.oplus.feed.base.utils.DefaultActivityLifecycleImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeedActivityLifecycleCallbacksTest {
    private val events = mutableListOf<Pair<String, Map<String, Any>>>()
    /**
     * Records each event as "category/name" with a copy of its map, so later changes to the
     * caller's map don't alter what was recorded.
     */
    private val recorder = object : IRecordManager {
        override fun init(application: Application, config: TrackConfig) {}
        override fun recordEvent(category: String, eventName: String, map: Map<String, Any>) {
            events.add("$category/$eventName" to HashMap(map))
        }
    }

    @Before
    fun freshState() {
        // Dropping the instance makes the next getInstance start from an uploader that has not
        // been initialised.
        TrackEventUploadUtil.instance = null
        LaunchManager.setEnterId("1")
        LaunchManager.sessionParams.clear()
        LaunchManager.launchTime = -1
    }

    @Test
    fun launchAndExitAreReportedPerForegroundSession() {
        val app = RuntimeEnvironment.getApplication()
        // FeedApplication has registered FeedActivityLifecycleCallbacks
        val controller = Robolectric.buildActivity(Activity::class.java).create().start()
        // the cold launch is queued until tracking is set up, then replayed ahead of the exit
        TrackEventUploadUtil.getInstance().init(app, recorder, TrackConfig())
        controller.stop()
        controller.start()

        // The expected order is the cold launch, the exit when the activity stops, then a hot
        // launch when it starts again.
        assertEquals(listOf("101/1001", "101/1003", "101/1001"), events.map { it.first })
        val (launch, exit, hot) = events.map { it.second }
        assertEquals("1", launch["enter_id"])
        assertEquals("0", launch["is_hot"])
        assertTrue((launch["app_session"] as String).isNotEmpty())
        assertEquals("2", exit["exit_type"])
        assertTrue(exit.containsKey("duration"))
        assertEquals("1", hot["is_hot"])
        // Each foreground session gets its own app_session value.
        assertNotEquals(launch["app_session"], hot["app_session"])
    }

    @Test
    fun launchWithNoReferrerReportsThePackageItsEnterIdGives() {
        LaunchManager.launchPkg = null
        // With no referrer, enter id "1" gives the app's own package.
        assertEquals("com.oplus.feed", LaunchManager.getLaunchParams()["launch_pkg"])
        LaunchManager.setEnterIdWithParams("2", mapOf("2" to "com.example.notes"))
        // The map is keyed by enter id, so enter id "2" takes its launch package from the map.
        assertEquals("com.example.notes", LaunchManager.getLaunchParams()["launch_pkg"])
    }

    @Test
    fun relaunchAfterBackingOutIsOneForeground() {
        // DefaultActivityLifecycleImpl is a single object, so it still holds activities from
        // earlier tests.
        val impl = DefaultActivityLifecycleImpl
        var foregrounds = 0
        AppUtil.addStatusListener(object : AppUtil.OnAppStatusChangedListener {
            override fun onAppForeground(activity: Activity) { foregrounds++ }
            override fun onAppBackground(activity: Activity) {}
        })
        val first = Robolectric.buildActivity(Activity::class.java).get()
        // The callbacks are driven by hand rather than through an activity controller.
        impl.onActivityCreated(first, null); impl.onActivityStarted(first); impl.onActivityResumed(first)
        // the user backs out of every activity (earlier tests' too), each stopped then destroyed
        for (activity in impl.getActivities()) { impl.onActivityStopped(activity); impl.onActivityDestroyed(activity) }
        // Counts caused by the first activity are discarded, so only the relaunch is measured.
        foregrounds = 0
        val again = Robolectric.buildActivity(Activity::class.java).get()
        impl.onActivityCreated(again, null); impl.onActivityStarted(again); impl.onActivityResumed(again)
        // Exactly one foreground, because no activities were left after backing out.
        assertEquals(1, foregrounds)
    }
}
