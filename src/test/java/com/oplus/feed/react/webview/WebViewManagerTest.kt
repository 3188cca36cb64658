/*
 * Drives the web view manager the way the React Native bridge does. A view is built from a prop
 * map through the package's manager, and the WebViewClient and WebChromeClient callbacks are
 * called by hand. Results are read from Robolectric's shadows of the view and application, and
 * from the events that ShadowUIManagerHelper keeps in its static list. Tests that count events
 * empty that list first, since it outlives a single test. The file chooser test resumes a real
 * activity before asking WebViewModule to open the chooser, so the chooser has an activity to
 * start from.
 */
package com.oplus.feed.react.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.provider.MediaStore
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebView
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.oplus.feed.MainActivity
import com.oplus.feed.component.webview.bean.IValueCallback
import com.oplus.feed.react.ComponentPackage
import com.oplus.feed.testing.nativeModules
import com.oplus.feed.testing.ShadowUIManagerHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** The web view as React Native drives it: made by the package's view manager, props, commands, events. */
@RunWith(RobolectricTestRunner::class)
class WebViewManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    /**
     * single() throws unless the package makes exactly one view manager, and that one is cast to
     * WebViewManager.
     */
    private val manager = ComponentPackage().createViewManagers(context).single() as WebViewManager

    /**
     * Every view gets react tag 7 and the given initial props, as on a mount; the event checks
     * below rely on that tag.
     */
    private fun create(props: JavaOnlyMap): WebView = manager.createView(
        7, ThemedReactContext(context, app), ReactStylesDiffMap(props), null, JSResponderHandler()
    ) as WebView

    @Test
    fun pageLoadsReportsItsEventsAndTakesCommands() {
        // EVENTS is static and shared by all tests, so it is emptied before this test's events are
        // counted.
        ShadowUIManagerHelper.EVENTS.clear()
        val page = "<html><body><h1>Today</h1></body></html>"
        // With an html source and a baseUrl, the view is expected to load through
        // loadDataWithBaseURL, which the shadow records, rather than through loadUrl.
        val view = create(JavaOnlyMap.of(
            "source", JavaOnlyMap.of("html", page, "baseUrl", "https://feed.test/"),
            "javaScriptEnabled", true
        ))
        val loaded = shadowOf(view).lastLoadDataWithBaseURL
        assertEquals(page, loaded.data)
        assertEquals("https://feed.test/", loaded.baseUrl)
        assertTrue(view.settings.javaScriptEnabled)

        // Robolectric loads nothing by itself, so calling the client directly plays out the page's
        // life in a known order.
        val client = shadowOf(view).webViewClient
        client.onPageStarted(view, "https://feed.test/", null)
        view.webChromeClient!!.onProgressChanged(view, 40)
        client.onPageFinished(view, "https://feed.test/")
        val events = ShadowUIManagerHelper.EVENTS
        assertEquals(listOf("topLoadingStart", "topLoadingProgress", "topLoadingFinish"), events.map { it.eventName })
        // Each event must be addressed to the tag that create gave the view, 7.
        assertTrue(events.all { it.viewTag == 7 })

        // Commands arrive by name, with their arguments in a JavaOnlyArray, as the bridge passes
        // them.
        manager.receiveCommand(view, "loadUrl", JavaOnlyArray.of("https://feed.test/next"))
        assertEquals("https://feed.test/next", shadowOf(view).lastLoadedUrl)
        // an SSL error on the new page reaches JavaScript
        @Suppress("DEPRECATION")
        val certificate = SslCertificate("feed.test", "nobody", "", "")
        // The handler is an empty subclass, because only the dispatched event is checked, not
        // whether the handler proceeds or cancels.
        client.onReceivedSslError(view, object : SslErrorHandler() {},
            SslError(SslError.SSL_UNTRUSTED, certificate, "https://feed.test/next"))
        assertEquals("topLoadingError", events.last().eventName)
    }

    @Test
    fun protectedMediaAndBasicAuthFollowTheViewsProps() {
        // Each permission request appends the granted resources, or null on deny, so the list
        // keeps call order.
        val granted = mutableListOf<List<String>?>()
        fun ask(view: WebView) = view.webChromeClient!!.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://feed.test")
            override fun getResources() = arrayOf(RESOURCE_PROTECTED_MEDIA_ID)
            override fun grant(resources: Array<String>) { granted.add(resources.toList()) }
            override fun deny() { granted.add(null) }
        })
        // Each auth challenge appends "username:password" on proceed or "cancel" on cancel.
        val auth = mutableListOf<String>()
        fun challenge(view: WebView) = shadowOf(view).webViewClient.onReceivedHttpAuthRequest(view, object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { auth.add("$username:$password") }
            override fun cancel() { auth.add("cancel") }
        }, "feed.test", "feed")

        // The plain view has neither prop, while the allowed view has both, so each kind of
        // request gives a denial and a grant to compare.
        val plain = create(JavaOnlyMap.of("source", JavaOnlyMap.of("uri", "https://feed.test/")))
        val allowed = create(JavaOnlyMap.of(
            "allowsProtectedMedia", true,
            "basicAuthCredential", JavaOnlyMap.of("username", "ann", "password", "pw")
        ))
        // a React instance, so the views' listeners reach WebViewModule
        val module = nativeModules(context)["WebViewModule"] as WebViewModule
        // The proxy answers only isDestroyed (false) and getNativeModule (the real module); every
        // other method returns null.
        val instance = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CatalystInstance::class.java)) { _, method, _ ->
            when (method.name) { "isDestroyed" -> false; "getNativeModule" -> module; else -> null }
        }
        // The context was built without an instance, so the field is set by reflection to make the
        // proxy visible to the views' listeners.
        ReactContext::class.java.getDeclaredField("mCatalystInstance").apply { isAccessible = true }.set(context, instance)
        // Calls go plain then allowed for each kind, so the two recorded lists line up with the
        // assertions below.
        ask(plain)
        ask(allowed)
        challenge(plain)
        challenge(allowed)
        // Passing null for basicAuthCredential must clear it, so the third challenge, on the same
        // view, cancels.
        manager.updateProperties(allowed, ReactStylesDiffMap(JavaOnlyMap.of("basicAuthCredential", null)))
        challenge(allowed)
        // The plain view denies (null), and the allowed one grants exactly the protected-media
        // resource it was asked for.
        assertEquals(listOf(null, listOf(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)), granted)
        assertEquals(listOf("cancel", "ann:pw", "cancel"), auth)
    }

    @Test
    fun failedLoadsDownloadsAndOutsideLinksFollowTheClientsRules() {
        ShadowUIManagerHelper.EVENTS.clear()
        val url = "https://feed.test/a"
        // With a uri source, the view loads the url directly.
        val view = create(JavaOnlyMap.of("source", JavaOnlyMap.of("uri", url)))
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        val client = shadowOf(view).webViewClient
        // a download's own net::ERR_FAILED is skipped once
        shadowOf(view).downloadListener.onDownloadStart(url, "ua", "attachment", "application/pdf", 10L)
        client.onReceivedError(view, -1, "net::ERR_FAILED", url)
        // No event yet shows the first error was dropped; the identical second one must get
        // through.
        assertEquals(0, ShadowUIManagerHelper.EVENTS.size)
        client.onReceivedError(view, -1, "net::ERR_FAILED", url)
        // and the finish after an error is not reported
        client.onPageFinished(view, url)
        assertEquals(listOf("topLoadingError"), ShadowUIManagerHelper.EVENTS.map { it.eventName })

        // An https link stays inside the view (false). A market: link is taken over (true) and
        // sent out as an intent, which the application's shadow captures.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://feed.test/b"))
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example"))
        assertEquals("market://details?id=com.example", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun fileChooserOffersTheCameraAndHandsThePickedFileToThePage() {
        // The module starts the chooser for a result from the current activity, so a resumed
        // activity must be in the context first.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        context.onHostResume(activity)
        val module = nativeModules(context)["WebViewModule"] as WebViewModule
        var chosen: List<Uri?>? = null
        // The callback keeps the picked uris as a list, or null if none came back.
        val callback = object : IValueCallback<Array<Uri?>?> {
            override fun onReceiveValue(value: Array<Uri?>?) { chosen = value?.toList() }
        }
        assertTrue(module.startFileChooser(arrayOf("image/*"), false, callback))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        @Suppress("DEPRECATION")
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        @Suppress("DEPRECATION")
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The last path segment is cut off, so only the provider authority and directory are
        // compared.
        assertEquals("content://com.oplus.feed.webview.fileprovider/webview/", output.toString().substringBeforeLast('/') + "/")

        val picked = Uri.parse("content://docs/photo.jpg")
        // The result goes through the React context as Android would deliver it, with the module's
        // own request code so the module takes it.
        context.onActivityResult(activity, WebViewModule.FILE_CHOOSER_REQUEST, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), chosen)
    }
}
