/*
 * Robolectric tests of the push component's proxy. Local, scheduled and tip notifications are
 * posted through NotificationManager. Clicks and dismissals go through NotificationActivity and
 * NotificationService. A stored message list records each message with its read and deleted state.
 * setUp gives each test a fresh application with notification permission and a proxy from the
 * registry. Notifications and alarms are inspected through Robolectric shadows, and pending
 * intents are fired by replaying their saved intents.
 */
package com.oplus.feed.feature.opush

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.oplus.feed.base.opush.IOPushProxy
import com.oplus.feed.component.opush.IOPushComponent
import com.oplus.feed.feature.freshApp
import com.oplus.feed.feature.opush.notification.NotificationActivity
import com.oplus.feed.feature.opush.notification.NotificationService
import com.sylelix.ostitch.generated.components.ModuleComponentCollectionfe63e10c25156716bbcb30e2b2e64aba
import com.sylelix.ostitch.model.ComponentRequest
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OPushComponentTest {
    private lateinit var app: Application
    private lateinit var push: IOPushProxy

    @Before
    fun setUp() {
        app = freshApp()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ModuleComponentCollectionfe63e10c25156716bbcb30e2b2e64aba.registerComponents()
        push = ComponentRequest.Builder("OPushComponent", IOPushComponent::class.java).build().component!!
            .getOPushProxy()
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun startService(intent: Intent) {
        // Drives the service through onCreate and one onStartCommand with start id 1, as
        // delivering a PendingIntent would.
        Robolectric.buildService(NotificationService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun aMessageBecomesANotificationOnItsChannelAndAClickOpensTheAppWithThePushAction() {
        val extra = """{"jumpUrl":"https://example.org/p/1"}"""
        val id = push.showLocalNotification(app, "New post", "Someone wrote", extra)
        val notification = notifications().getNotification(id)
        assertEquals("message_channel", notification.channelId)
        assertEquals("New post", notification.extras.getString(Notification.EXTRA_TITLE))

        // Replaying the content intent's saved intent starts NotificationActivity as a tap would,
        // and that activity in turn starts MainActivity.
        Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(notification.contentIntent).savedIntent)
            .setup()
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.oplus.feed.action.push", started.action)
        assertEquals("com.oplus.feed.MainActivity", started.component!!.className)
        // The "message" extra is a JSON object whose msgContent holds the notification's extra
        // string unchanged.
        assertEquals(extra, JSONObject(started.getStringExtra("message")!!).getString("msgContent"))
        // a newer message takes the same id: its click opens the newer message
        val newer = """{"jumpUrl":"https://example.org/p/2"}"""
        push.showLocalNotification(app, "Newer post", "", newer)
        Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(notifications().getNotification(id).contentIntent).savedIntent)
            .setup()
        assertEquals(newer, JSONObject(shadowOf(app).nextStartedActivity.getStringExtra("message")!!).getString("msgContent"))

        // without the permission nothing is posted and the caller gets -1
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(-1, push.showLocalNotification(app, "Again", "", null))
        // Only one notification exists, because the newer message replaced the first under the
        // same id and the refused one was never posted.
        assertEquals(1, notifications().allNotifications.size)
    }

    @Test
    fun aScheduledNotificationCanBeCancelledAndFiresWhenItsAlarmGoesOff() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Arming and then cancelling must leave no alarm pending.
        push.showScheduledNotification(app, 2f, "Old box", "Open it", null)
        push.cancelScheduledNotification(app)
        assertNull(alarms.nextScheduledAlarm)

        val before = System.currentTimeMillis()
        val id = push.showScheduledNotification(app, 1.5f, "Box", "Open it", null)
        val alarm = alarms.nextScheduledAlarm!!
        // The delay argument is in hours, so 1.5 × 3600 × 1000 = 5,400,000 ms. Up to a minute is
        // allowed for time spent between the two clock reads.
        assertTrue(alarm.triggerAtMs - before in 5_400_000L..5_460_000L)
        // Nothing is shown before the alarm fires.
        assertNull(notifications().getNotification(id))
        // Replaying the alarm's saved intent through the service is what posts the box
        // notification.
        startService(shadowOf(alarm.operation).savedIntent)
        assertEquals("mystery_box_channel", notifications().getNotification(id).channelId)
        // the box armed first is not the one that shows
        assertEquals("Box", notifications().getNotification(id).extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun theMessageListKeepsMarksReadAndDeletes() {
        push.showLocalNotification(app, "One", "1", """{"jumpUrl":"a"}""")
        push.showInformTipsNotification(app, 2, null, "Two", "2")
        push.showLocalNotification(app, "Three", "3", null)
        // Entries are kept in the order posted, as the tip's type at index 1 shows.
        val ids = (0 until 3).map { push.notificationList.getJSONObject(it).getString("id") }
        assertEquals("local_daily_fortune", push.notificationList.getJSONObject(1).getString("type"))

        push.markMessageAsRead(app, JSONObject().put("id", ids[0]))
        push.deleteMessage(app, JSONObject().put("id", ids[1]))
        // dismissing "Three" (the message notification now shown) drops it too
        startService(shadowOf(notifications().getNotification(100).deleteIntent).savedIntent)
        // a dismissal intent without its entity is ignored
        startService(Intent("com.oplus.feed.notification.delete"))

        val list = push.notificationList
        // Only "One" survives: "Two" was deleted by id and "Three" by its dismissal.
        assertEquals(1, list.length())
        assertEquals(ids[0], list.getJSONObject(0).getString("id"))
        assertTrue(list.getJSONObject(0).getBoolean("read"))
        // extraData holds the parsed extra JSON, so its fields can be read directly.
        assertEquals("a", list.getJSONObject(0).getJSONObject("extraData").getString("jumpUrl"))
        // An object without "id" throws rather than being ignored.
        assertThrows(JSONException::class.java) { push.markMessageAsRead(app, JSONObject()) }
    }

    @Test
    fun notificationStatusIsRefusedBeforeRegistrationAndAnsweredAfter() {
        val answers = mutableListOf<Int>()
        push.setStatusCallback { answers.add(it) }
        // Before init, this request is answered with -1.
        push.requestNotificationSettingStatus()
        push.init(app, false)
        // Answers arrive through the main looper, so the looper is idled after each request.
        shadowOf(Looper.getMainLooper()).idle()
        push.requestNotificationSettingStatus()
        shadowOf(Looper.getMainLooper()).idle()
        notifications().setNotificationsEnabled(false)
        push.requestNotificationSettingStatus()
        shadowOf(Looper.getMainLooper()).idle()
        // Going by the expected list, the answers are -1 before init, 0 while notifications are
        // enabled and 1 once they are disabled.
        assertEquals(listOf(-1, 0, 1), answers)
    }
}
