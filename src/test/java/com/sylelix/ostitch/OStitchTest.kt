/*
 * Tests the component registry and the URI router. It covers components looked up by name and
 * interface, and routes that start activities with the right flags and request code. It also
 * covers failures reported to a UriCallBack and a regex route registered at run time. The shared
 * callback writes 0 for each success and the code of each failure into results, in call order.
 */
package com.sylelix.ostitch

import android.app.Activity
import android.content.Intent
import com.oplus.feed.MainActivity
import com.oplus.feed.component.common.ICommonComponent
import com.oplus.feed.component.jumper.IJumpAppStoreComponent
import com.oplus.feed.feature.opush.notification.NotificationService
import com.sylelix.ostitch.annotation.pagerouter.RouterRegex
import com.sylelix.ostitch.model.ComponentRequest
import com.sylelix.ostitch.pagerouter.RouterCenter
import com.sylelix.ostitch.pagerouter.UriCallBack
import com.sylelix.ostitch.pagerouter.UriRequest
import com.sylelix.ostitch.pagerouter.model.RouterMeta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The registry and the router as FeedApplication fills them at start (ModuleAgentInit). */
@RunWith(RobolectricTestRunner::class)
class OStitchTest {
    private val results = mutableListOf<Int>()
    private val callback = object : UriCallBack {
        override fun onResult(response: UriRequest?) { results.add(0) }
        override fun onFailure(uriRequest: UriRequest, code: Int) { results.add(code) }
    }

    @Test
    fun componentIsFoundByNameAndUnknownOrMistypedNamesGiveNull() {
        val common = ComponentRequest.Builder("CommonComponent", ICommonComponent::class.java).build()
        assertNotNull(common.component!!.getUtilsProxy())
        // Reading component twice returns the same object, not a new one each time.
        assertSame(common.component, common.component)
        assertNull(ComponentRequest.Builder("Missing", ICommonComponent::class.java).build().component)
        // The right name asked for with the wrong interface also gives null rather than throwing.
        assertNull(ComponentRequest.Builder("CommonComponent", IJumpAppStoreComponent::class.java).build().component)
    }

    @Test
    fun feedRouteStartsMainActivityAndAMissingRouteIsReported() {
        val app = RuntimeEnvironment.getApplication()
        val request = UriRequest.Builder(app, "router://feed").apply { callback = this@OStitchTest.callback }.build()
        // Extras put into the bundle after build still reach the started intent.
        request.bundle.putString("k", "v")
        OStitch.openUri(request)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("v", started.getStringExtra("k"))
        // An application context can only start an activity in a new task, so NEW_TASK is added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        // start() on the request goes through the same router; an unmatched URI starts nothing and
        // calls onFailure with -1002.
        UriRequest.Builder(app, "router://nowhere").apply { callback = this@OStitchTest.callback }.build().start()
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf(0, -1002), results)
    }

    @Test
    fun routeCarriesTheCallersFlagsAndAnActivityCallersRequestCode() {
        val app = RuntimeEnvironment.getApplication()
        OStitch.openUri(UriRequest.Builder(app, "router://feed").withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).build())
        // The caller's CLEAR_TOP is kept, and NEW_TASK is added because the context is the
        // application.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(app).nextStartedActivity.flags)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // From an Activity with requestCode 7, the route uses startActivityForResult and adds no
        // NEW_TASK.
        OStitch.openUri(UriRequest.Builder(activity, "router://feed").withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).apply { requestCode = 7 }.build())
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.intent.flags)

        // A Service is not an Activity either, so it gets NEW_TASK as well.
        val service = Robolectric.setupService(NotificationService::class.java)
        OStitch.openUri(UriRequest.Builder(service, "router://feed").apply { callback = this@OStitchTest.callback }.build())
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(service).nextStartedActivity.flags)
        // Only this last request set the callback, so results holds just its success.
        assertEquals(listOf(0), results)
    }

    @Test
    fun regexRouteMatchesNamesByItsPattern() {
        val app = RuntimeEnvironment.getApplication()
        RouterCenter.register(RouterRegex::class.java, RouterMeta("routerRegex://feed/\\d+", MainActivity::class.java.name))
        OStitch.openUri(UriRequest.Builder(app, "routerRegex://feed/12").build())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
