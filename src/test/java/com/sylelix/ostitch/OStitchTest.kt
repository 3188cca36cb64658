package com.sylelix.ostitch

import android.app.Activity
import android.content.Intent
import com.sylelix.ostitch.annotation.pagerouter.Router
import com.sylelix.ostitch.component.ComponentCollect
import com.sylelix.ostitch.model.ComponentRequest
import com.sylelix.ostitch.pagerouter.RouterCenter
import com.sylelix.ostitch.pagerouter.UriCallBack
import com.sylelix.ostitch.pagerouter.UriRequest
import com.sylelix.ostitch.pagerouter.model.RouterMeta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

interface Greeter { fun greet(): String }
class GreeterComponent : Greeter { override fun greet() = "hi" }

@RunWith(RobolectricTestRunner::class)
class OStitchTest {
    private val results = mutableListOf<Int>()
    private val callback = object : UriCallBack {
        override fun onResult(response: UriRequest?) { results.add(0) }
        override fun onFailure(uriRequest: UriRequest, code: Int) { results.add(code) }
    }

    @Test
    fun componentIsFoundByNameAndUnknownOrMistypedNamesGiveNull() {
        ComponentCollect.registerClass("GreeterComponent", GreeterComponent::class.java)
        val greeter = ComponentRequest.Builder("GreeterComponent", Greeter::class.java).build().component
        assertEquals("hi", greeter!!.greet())
        assertNull(ComponentRequest.Builder("Missing", Greeter::class.java).build().component)
        assertNull(ComponentRequest.Builder("GreeterComponent", Runnable::class.java).build().component)
    }

    @Test
    fun uriRequestStartsTheRoutedActivityOrReportsAMissingRoute() {
        val app = RuntimeEnvironment.getApplication()
        RouterCenter.register(Router::class.java, RouterMeta("router://page", Activity::class.java.name))
        val request = UriRequest.Builder(app, "router://page").apply { callback = this@OStitchTest.callback }.build()
        request.bundle.putString("k", "v")
        request.start()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Activity::class.java.name, started.component!!.className)
        assertEquals("v", started.getStringExtra("k"))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        OStitch.openUri(UriRequest.Builder(app, "router://nowhere").apply { callback = this@OStitchTest.callback }.build())
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf(0, -1002), results)
    }
}
