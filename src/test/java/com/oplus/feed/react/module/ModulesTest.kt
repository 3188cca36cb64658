/*
 * Every test builds the modules from one ReactApplicationContext, calls a method with an Answer's
 * promise and waits for the result. It checks that result together with the events sent to
 * JavaScript, which JsEvents records. Work that finishes on another thread, such as cache writes,
 * log writing and image saving, is polled with waitFor. Calls that need an activity get a resumed
 * MainActivity. Native graphics mode lets bitmaps actually be encoded and decoded.
 */
package com.oplus.feed.react.module

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.oplus.feed.MainActivity
import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.base.track.TrackEventUploadUtil
import com.oplus.feed.component.log.ILogComponent
import com.oplus.feed.react.event.ReactEventHandler
import com.oplus.feed.testing.Answer
import com.oplus.feed.testing.JsEvents
import com.oplus.feed.testing.RecordingTrackComponent
import com.oplus.feed.testing.nativeModules
import com.oplus.feed.testing.waitFor
import com.sylelix.ostitch.model.ComponentRequest
import java.io.File
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

/** The native modules as JavaScript reaches them: made by ComponentPackage, called with a Promise. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ModulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val modules = nativeModules(context)
    private val events = JsEvents.listen()

    /**
     * Finds the one module of type T; single throws if none or several match.
     */
    private inline fun <reified T> module(): T = modules.values.single { it is T } as T

    /**
     * Hands a fresh Answer to the call, then blocks until its promise is settled and returns it.
     */
    private fun ask(call: (Answer) -> Unit) = Answer().also(call).await()

    @After
    fun forgetEmitter() {
        // The emitter is static, so it is cleared after each test to keep one test's emitter out
        // of the next.
        ReactEventHandler.eventEmitter = null
    }

    private fun resumedMainActivity(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // onHostResume makes the activity the context's current one, which the save and feedback
        // calls rely on.
        context.onHostResume(activity)
        return activity
    }

    @Test
    fun commonModuleAnswersInfoKeepsCacheAndDeletesFiles() {
        val common = module<CommonModule>()
        assertEquals("2.0.1.1", ask { common.getAppVersionName(it.promise) }.value)
        assertEquals(Build.VERSION.SDK_INT, ask { common.getSystemRom(it.promise) }.value)
        assertEquals("21300", ask { common.getChannelString(it.promise) }.value)
        // Constants are plain map entries, read without a promise.
        assertEquals(1, common.constants["NETWORK_WIFI"])

        val text = "x".repeat(3000)
        common.putStringToCache("feed", text, false)
        // Cache writes are asynchronous, so the read is retried until the value appears. The 3000
        // one-byte characters come to about 2.93 KB, and the size check below expects 2.0, a whole
        // number of kilobytes.
        waitFor { ask { common.getStringFromCache("feed", "none", it.promise) }.value == text }
        // sizes reach JavaScript as numbers in KB
        assertEquals(2.0, ask { common.getCacheSize(it.promise) }.value)
        // a second put of a key replaces the first
        common.putStringToCache("user", "alice", true)
        waitFor { ask { common.getStringFromCache("user", "", it.promise) }.value == "alice" }
        common.putStringToCache("user", "bob", true)
        waitFor { ask { common.getStringFromCache("user", "", it.promise) }.value == "bob" }

        val file = File(app.cacheDir, "old.txt").apply { writeText("old") }
        common.deleteFile(file.path)
        // No wait comes before this check, so deleteFile has removed the file by the time it
        // returns.
        assertFalse(file.exists())
    }

    @Test
    fun eventCodesAreTheOnesTheEventHandlerReturns() {
        val constants = module<FeedConstantsModule>().constants
        // The constants module exposes the same codes that sendEvent returns.
        assertEquals(constants["EVENT_SEND_SUCCESS"], ReactEventHandler.sendEvent("ready"))
        assertEquals(constants["EVENT_SEND_FAILED_NAME_EMPTY"], ReactEventHandler.sendEvent(""))
        ReactEventHandler.eventEmitter = null
        // With the emitter cleared, a send with a context fails with the emitter-null code.
        assertEquals(constants["EVENT_SEND_FAILED_EMITTER_NULL"], ReactEventHandler.sendEvent("ready", context))
        // Only the successful send reached JavaScript; the empty name and the missing emitter
        // produced no event.
        assertEquals(listOf("ready"), events.events.map { it.first })
    }

    @Test
    fun jsLogsReachTheLogFiles() {
        val log = ComponentRequest.Builder("HLogComponent", ILogComponent::class.java).build().component!!
        // Points LogUtils at the log component, so LogModule lines are written to files.
        LogUtils.setLogProxy(app, log.getLogProxy())
        module<LogModule>().logE("Page", "hello from js")
        module<LogModule>().logI("Page", "info from js")
        // After the flush, the check waits for both lines to reach some file under .log, walked
        // recursively.
        LogUtils.flushLogs(true)
        // each line at the level the script asked for
        waitFor { File(app.filesDir, ".log").walk().any { it.isFile && "E/Page: hello from js" in it.readText() && "I/Page: info from js" in it.readText() } }
    }

    @Test
    fun jsEventsGoToTrackingWithTheCommonParams() {
        val util = TrackEventUploadUtil.getInstance()
        // Recorder takes the place of the record manager, so recorded events can be read back.
        util.recordManager = RecordingTrackComponent.Recorder
        util.addCommonParam("app_session", "s1")
        module<TrackModule>().eventUpload("101", "1001", JavaOnlyMap.of("page", "home"))
        val (category, name, map) = RecordingTrackComponent.Recorder.events.last()
        assertEquals("101" to "1001", category to name)
        assertEquals("home", map["page"])
        // The common param set on the util is merged into the event's map next to the page field.
        assertEquals("s1", map["app_session"])
    }

    @Test
    fun shakeIsEmittedUnderTheNameJsGave() {
        val device = module<FeedDeviceModule>()
        val sensors = app.getSystemService(SensorManager::class.java)
        // The promise here is never awaited, because the error is checked as a "shake" event
        // instead.
        device.startShakeListener("shake", 100.0, 50, Answer().promise)
        // no accelerometer: error 2
        assertTrue(events.events.any { it.first == "shake" && it.second.getInt("code") == 2 })

        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        // With an accelerometer registered, the start call answers 0.
        assertEquals(0, ask { device.startShakeListener("shake", 100.0, 50, it.promise) }.value)
        // the first sample, at rest, is what later ones are compared with: gravity alone is no shake
        val sent = events.events.size
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 9.8f)).build()
        )
        // The at-rest sample emits no event.
        assertEquals(sent, events.events.size)
        // Waits 60 ms, longer than the 50 passed at start, before sending the next sample.
        Thread.sleep(60)
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(30f, 40f, 9.8f)).build()
        )
        // The second sample moves x by 30 and y by 40 from the resting one, and its shakeSpeed
        // must exceed the 100.0 passed at start.
        val shake = events.events.last().second
        assertEquals(0, shake.getInt("code"))
        assertTrue(shake.getDouble("shakeSpeed") > 100.0)
        // Unregisters the listener so it doesn't outlive the test.
        device.stopShakeListener()
    }

    /** JavaScript asks to save an image; the user picks [target] in the document screen. */
    private fun saveAs(activity: MainActivity, target: File, call: (Answer) -> Unit) {
        assertEquals(0, ask(call).value)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.action)
        assertEquals("image/*", started.intent.type)
        // Delivers RESULT_OK with the target's file Uri, as if the user had picked it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
    }

    @Test
    fun imageIsSavedInTheFormatItsFileNameAsks() {
        val activity = resumedMainActivity()
        // a JPEG picture, offered under a .png name
        val source = File(app.cacheDir, "pic.png")
        val picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The source file holds JPEG bytes despite its .png name.
        source.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val target = File(app.cacheDir, "saved.png")
        saveAs(activity, target) { module<FeedImageModule>().saveImage(Uri.fromFile(source).toString(), it.promise) }
        waitFor { events.events.any { it.first == "ImageEvent" && it.second.getInt("code") == 0 } }
        // The first four bytes are the PNG file signature, so the output format followed the
        // target name and not the source's bytes.
        assertEquals(listOf(0x89, 'P'.code, 'N'.code, 'G'.code), target.readBytes().take(4).map { it.toInt() and 0xff })
    }

    @Test
    fun savingAMissingCachedFileReportsALoadError() {
        val activity = resumedMainActivity()
        val target = File(app.cacheDir, "copy.jpg")
        saveAs(activity, target) { module<FeedImageModule>().saveImageByCache(File(app.cacheDir, "gone.jpg").path, "copy.jpg", it.promise) }
        // After the user picks a target, the missing source is reported as an ImageEvent with code
        // 1.
        assertEquals(1, events.events.last { it.first == "ImageEvent" }.second.getInt("code"))
    }

    @Test
    fun feedbackOpensOnlyOverAnActivity() {
        val feedback = module<FeedbackModule>()
        assertEquals(true, ask { feedback.isModuleEnable(it.promise) }.value)
        // Without a resumed activity, openFeedback rejects with code "Feedback2".
        assertEquals("Feedback2", ask { feedback.openFeedback(it.promise) }.error!!.getString("code"))
        resumedMainActivity()
        // Over an activity the answer is a Boolean; whether it is true depends on the identity.
        assertTrue(ask { feedback.openFeedback(it.promise) }.value is Boolean)
    }

    @Test
    fun pushModuleShowsListsAndDeletesMessages() {
        val push = module<PushModule>()
        // No permission has been granted yet, so the answer is false.
        assertEquals(false, ask { push.checkPermission(it.promise) }.value)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals("granted", ask { push.requestPermission(it.promise) }.value)

        assertEquals(true, ask { push.showBadge(3, it.promise) }.value)
        assertEquals(3, ask { push.getBadge(it.promise) }.value)

        // The answer is the notification id, which is non-negative when the notification was
        // posted.
        assertTrue(ask { push.showLocalNotification("Hello", "A new post", "{\"page\":\"post\"}", it.promise) }.value as Int >= 0)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Hello"), shown.map { it.extras.getString(Notification.EXTRA_TITLE) })

        val messages = JSONArray(ask { push.getPushMessages(it.promise) }.value as String)
        assertEquals("Hello", messages.getJSONObject(0).getString("title"))
        val id = messages.getJSONObject(0).getString("id")
        // deletePushMessage takes a JSON array of objects that carry the ids.
        assertEquals(true, ask { push.deletePushMessage("[{\"id\":\"$id\"}]", it.promise) }.value)
        assertEquals(0, JSONArray(ask { push.getPushMessages(it.promise) }.value as String).length())
    }
}
