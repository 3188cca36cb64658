package com.oplus.feed.lifecycle

import android.app.Activity
import android.app.Application
import com.oplus.feed.base.track.IRecordManager
import com.oplus.feed.base.track.LaunchManager
import com.oplus.feed.base.track.TrackConfig
import com.oplus.feed.base.track.TrackEventUploadUtil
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
    private val recorder = object : IRecordManager {
        override fun init(application: Application, config: TrackConfig) {}
        override fun recordEvent(category: String, eventName: String, map: Map<String, Any>) {
            events.add("$category/$eventName" to HashMap(map))
        }
    }

    @Before
    fun freshState() {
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

        assertEquals(listOf("101/1001", "101/1003", "101/1001"), events.map { it.first })
        val (launch, exit, hot) = events.map { it.second }
        assertEquals("1", launch["enter_id"])
        assertEquals("0", launch["is_hot"])
        assertTrue((launch["app_session"] as String).isNotEmpty())
        assertEquals("2", exit["exit_type"])
        assertTrue(exit.containsKey("duration"))
        assertEquals("1", hot["is_hot"])
        assertNotEquals(launch["app_session"], hot["app_session"])
    }
}
