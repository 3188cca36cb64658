/*
 * Drives the tracking SDK end to end under Robolectric against a local upload server. setUp
 * initialises the SDK, pins the NTP result, starts a new TrackUploadServer and points both backup
 * hosts at it. tearDown stops that server and clears the host property. Each test stores events,
 * waits for their rows through the DAO counts, flushes, then checks server.events, server.balances
 * and the rows left. Remote-config tests publish SQLite packages built by table through a
 * ConfigServer and set DynamicAreaHost.HOST_PROPERTY to it before init.
 */
package com.oplus.nearx.track

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.heytap.baselib.database.ITapDatabase
import com.oplus.feed.base.track.StatConstants
import com.oplus.feed.base.track.TrackConfig
import com.oplus.feed.base.track.TrackEventUploadUtil
import com.oplus.feed.component.track.ITrackComponent
import com.oplus.feed.react.module.TrackModule
import com.oplus.feed.track.TrackConstants
import com.oplus.nearx.cloudconfig.DynamicAreaHost
import com.oplus.nearx.cloudconfig.server.ConfigServer
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.record.TrackRecordManager
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.server.TrackUploadServer
import com.sylelix.ostitch.model.ComponentRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import java.net.ServerSocket
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackApiTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: TrackUploadServer

    @Before
    fun setUp() {
        // Upload is switched on for the whole SDK, so whether a flush sends anything depends on
        // each app's own config; the first test shows this with tracking disabled.
        TrackApi.staticInit(app, TrackApi.StaticConfig.Builder("CN").enableUpload(true).build())
        // A known clock, so no NTP query leaves the machine.
        NtpHelper.lastResult = NtpHelper.NtpTimeResult(System.currentTimeMillis(), SystemClock.elapsedRealtime())
        server = TrackUploadServer.start()
        // Uploads and balance reports reach the local server through these backup hosts; the
        // failing-upload test swaps bizBackup between flushes.
        RemoteGlobalConfigManager.bizBackup = server.host
        RemoteGlobalConfigManager.balanceBackup = server.host
    }

    @After
    fun tearDown() {
        server.stop()
        // System properties are JVM-wide, so without this the host set by the remote-config tests
        // would reach later tests.
        System.clearProperty(DynamicAreaHost.HOST_PROPERTY)
    }

    /** A database config package: one table whose rows are the entities. */
    private fun table(vararg rows: Map<String, Any>): Map<String, ByteArray> {
        // nanoTime gives each package its own file, so two packages built in one test don't
        // overwrite each other.
        val file = File(app.cacheDir, "config-${System.nanoTime()}.db")
        // Columns are the first row's keys, all TEXT, so every row needs the same keys and a call
        // with no rows throws at first(). For example, mapOf("eventType" to "grp", "eventId" to
        // "banned") gives the columns eventType and eventId. use closes the database before the
        // file is read.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE config (" + rows.first().keys.joinToString { "$it TEXT" } + ")")
            // Every value is stored through toString, so a number such as
            // UploadType.REALTIME.value becomes text.
            rows.forEach { row ->
                db.insert("config", null, ContentValues().apply { row.forEach { (k, v) -> put(k, v.toString()) } })
            }
        }
        return mapOf("config.db" to file.readBytes())
    }

    /**
     * ServerSocket(0) takes a free port and use closes it before the URL is returned, so nothing
     * listens there and requests to it fail.
     */
    private fun deadHost(): String = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}" }

    /**
     * Polls every 50 ms and returns as soon as check is true; after 10 seconds it fails with an
     * AssertionError naming what.
     */
    private fun waitUntil(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    private fun stored(dao: TrackEventDao, clazz: Class<out ITrackEvent> = TrackEventAllNet::class.java) =
        dao.countEvents(DataType.BIZ.value, clazz)

    @Test
    fun appEventIsStoredAndStaysStoredWhileTheAppLeavesUploadOff() {
        // As SdkInit joins them: the "RecordManagerImpl" component, tracking configured but disabled.
        val recordManager = ComponentRequest.Builder("RecordManagerImpl", ITrackComponent::class.java).build()
            .component!!.recordManager
        val config = TrackConfig.Builder().setRegion("CN").setAppId(StatConstants.channelId)
            .setChannel(StatConstants.signKey).setEnabled(false).build()
        TrackEventUploadUtil.getInstance().init(app, recordManager, config)
        val dao = TrackApi.getInstance(TrackConstants.appId).getDbManager().getTrackEventDao()
        val before = stored(dao)

        val module = TrackModule(ReactApplicationContext(app))
        // With its second argument empty, this call stores nothing; only the "open" call adds a
        // row, as the count below expects.
        module.eventUpload("feed", "", JavaOnlyMap.of("k", "v"))
        module.eventUpload("feed", "open", JavaOnlyMap.of("k", "v"))
        waitUntil("the event row") { stored(dao) > before }
        TrackApi.getInstance(TrackConstants.appId).flush()

        // With tracking disabled, the row survives the flush and nothing is sent.
        assertEquals(before + 1, stored(dao))
        assertTrue(server.events.isEmpty())
    }

    @Test
    fun trackedEventReachesTheUploadServerAsJsonAndBalanceIsReported() {
        val api = TrackApi.getInstance(9001L)
        api.init(TrackApi.Config.Builder("ch", "0123456789abcdef").build())
        val dao = api.getDbManager().getTrackEventDao()

        api.track("grp", "evt", mapOf("k" to "v", "n" to 3))
        waitUntil("the event row") { stored(dao) == 1 }
        // The checks read server.events straight after, so flush is expected to have finished
        // sending when it returns.
        api.flush()

        val event = server.events.single()
        assertEquals("v", event.getJSONObject("body").getString("k"))
        assertEquals(3, event.getJSONObject("body").getInt("n"))
        assertEquals("9001", event.getJSONObject("head").getString("\$app_id"))
        assertEquals("ch", event.getJSONObject("head").getString("\$channel"))
        assertEquals(0, stored(dao))

        // The balance report arrives separately and later, so it is polled; upload_num 1 counts
        // the one event sent.
        waitUntil("the balance upload") { server.balances.isNotEmpty() }
        val counts = server.balances.first().getJSONObject("body").getJSONArray("balance")
        assertEquals(1L, counts.getJSONObject(0).getLong("upload_num"))
    }

    @Test
    fun crashInsideTheSdkIsRecordedAsAnEvent() {
        // The SDK's own collector (module 30388) takes crashes whose stack runs through its package.
        val dao = TrackApi.getInstance(30388L).getDbManager().getTrackEventDao()
        val before = stored(dao)
        // Calling the default handler directly delivers the crash without killing the test thread;
        // the !! needs a handler to be installed. The wait is the only check and fails on timeout.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        waitUntil("the crash event") { stored(dao) > before }
    }

    @Test
    fun remoteConfigFromTheConfigServerSetsAnUploadRuleAndTheBlacklist() {
        ConfigServer().use { config ->
            config.publish("BUSINESS_9002_EventRule_V3", 1, 1,
                table(mapOf("eventType" to "grp", "eventId" to "now", "uploadType" to UploadType.REALTIME.value)))
            config.publish("BUSINESS_9002_BanList_V3", 1, 1, table(mapOf("eventType" to "grp", "eventId" to "banned")))
            // Set before init, so the config fetch started by init goes to this ConfigServer.
            System.setProperty(DynamicAreaHost.HOST_PROPERTY, config.checkUpdateUrl)
            val api = TrackApi.getInstance(9002L)
            api.init(TrackApi.Config.Builder("ch", "0123456789abcdef").build())
            waitUntil("the remote rules") {
                api.getRemoteConfig().getEventRules().isNotEmpty() && api.getRemoteConfig().getBlackEventRules().isNotEmpty()
            }
            val dao = api.getDbManager().getTrackEventDao()

            // "banned" is on the ban list, "later" matches no rule, and "now" has the realtime
            // rule.
            api.track("grp", "banned", mapOf("k" to "v"))
            api.track("grp", "later", mapOf("k" to "v"))
            api.track("grp", "now", mapOf("k" to "v"))

            // The rule makes "now" a realtime event: it is sent without a flush.
            waitUntil("the realtime upload") { server.events.isNotEmpty() }
            assertEquals("now", server.events.single().getJSONObject("body").getString("\$event_id"))
            // The one row left is "later", so the banned event was never stored.
            waitUntil("the timed event row") { stored(dao) == 1 }
            api.flush()
            assertEquals(listOf("now", "later"), server.events.map { it.getJSONObject("body").getString("\$event_id") })
        }
    }

    @Test
    fun failedUploadKeepsTheRowsAndTriesTheBackupHost() {
        ConfigServer().use { config ->
            val primary = deadHost()
            config.publish("BUSINESS_9003_DOMAIN", 1, 1, table(mapOf("host" to primary, "tag" to "BIZ")))
            System.setProperty(DynamicAreaHost.HOST_PROPERTY, config.checkUpdateUrl)
            val api = TrackApi.getInstance(9003L)
            api.init(TrackApi.Config.Builder("ch", "0123456789abcdef").build())
            waitUntil("the upload host") { api.getRemoteConfig().getBizDomain() == primary }
            val dao = api.getDbManager().getTrackEventDao()
            api.track("grp", "evt", mapOf("k" to "v"))
            waitUntil("the event row") { stored(dao) == 1 }

            // With both the primary and the backup dead, the flush fails and the row must stay.
            RemoteGlobalConfigManager.bizBackup = deadHost()
            api.flush()
            assertEquals(1, stored(dao))

            RemoteGlobalConfigManager.bizBackup = server.host
            // The primary is still dead, so the event reaching server.events shows the flush fell
            // back to bizBackup; after that the row is deleted.
            api.flush()
            assertEquals("v", server.events.single().getJSONObject("body").getString("k"))
            assertEquals(0, stored(dao))
        }
    }

    @Test
    fun fullDatabaseMakesRoomFromOldTechRowsAndTheCallbackReportsTheSave() {
        val api = TrackApi.getInstance(9004L)
        // With setMaxCacheSize(1), the test expects storing one more event to evict the TECH row
        // inserted below.
        api.init(TrackApi.Config.Builder("ch", "0123456789abcdef").setMaxCacheSize(1).build())
        val db = api.getDbManager()
        db.database.insert(listOf(TrackEventAllNet(data = "old", eventTime = 1L, dataType = DataType.TECH.value)),
            ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
        var result: List<Any>? = null
        // Built directly on this api's DAO and remote config. The assert right after expects the
        // callback to have run before track returns.
        TrackRecordManager(9004L, db.getTrackEventDao(), api.getRemoteConfig())
            .track(TrackBean("grp", "evt", System.currentTimeMillis(), "{}", 1)) { _, code, isRealTime, success, executeCode ->
                result = listOf(code, isRealTime, success, executeCode)
            }
        // One stored BIZ event, not realtime, saved.
        assertEquals(listOf(1, false, true, 200), result)
        assertEquals(0, db.getTrackEventDao().countEvents(DataType.TECH.value, TrackEventAllNet::class.java))
    }
}
