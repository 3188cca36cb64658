/*
 * Exercises the storage providers and DAOs directly, with upload off. It covers event rows by
 * table class and data type, balance counters per upload type, and the shared store of app ids and
 * config. It also covers the upgrade of a version-1 database file. Each test uses its own app id
 * or database name and reads back what it wrote.
 */
package com.oplus.nearx.track.internal.storage

import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.storage.db.TrackDbManager
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoProviderImpl
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDaoProviderImpl
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoImpl
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoProviderImpl
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackProvidersTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * JUnit makes a new instance for every test, so the SDK is initialised before each test builds
     * its provider.
     */
    init {
        TrackApi.staticInit(app, TrackApi.StaticConfig.Builder("CN").enableUpload(false).build())
    }

    @Test
    fun eventProviderInsertsQueriesCountsAndRemoves() {
        val dao = TrackEventDaoProviderImpl(7001L, app)
        // Two rows go to the hash-wifi table and one to the realtime table, all TECH; insertEvents
        // counts rows across both tables.
        val rows = listOf(
            TrackEventHashWifi(data = "a", eventTime = 1L, dataType = DataType.TECH.value),
            TrackEventHashWifi(data = "b", eventTime = 2L, dataType = DataType.TECH.value),
            TrackEventRealTime(data = "c", eventTime = 3L, dataType = DataType.TECH.value)
        )
        assertEquals(3, dao.insertEvents(rows))
        // Counts filter on both the table class and the data type: two TECH wifi rows, and no BIZ
        // rows.
        assertEquals(2, dao.countEvents(DataType.TECH.value, TrackEventHashWifi::class.java))
        assertEquals(0, dao.countEvents(DataType.BIZ.value, TrackEventHashWifi::class.java))

        val stored = dao.queryEvents(0, 100, DataType.TECH.value, TrackEventHashWifi::class.java)!!
        assertEquals(listOf("a", "b"), stored.map { it.data })
        assertTrue(stored.all { it is TrackEventHashWifi && it._id > 0 })

        assertEquals(1, dao.deleteEvents(stored.take(1)))
        assertEquals(listOf("b"), dao.queryEvents(0, 100, DataType.TECH.value, TrackEventHashWifi::class.java)!!.map { it.data })
    }

    @Test
    fun balanceProviderRemovesEachKindFromItsOwnTable() {
        val dao = BalanceEventDaoProviderImpl(7002L, app)
        // All three calls pass the same first argument. The two realtime calls are expected to end
        // in one row holding both counts: create 2 and upload 1.
        dao.insertCreateCompleteness(60_000L, 2, UploadType.REALTIME.value)
        dao.insertUploadCompleteness(60_000L, 1, UploadType.REALTIME.value)
        // This TIMING row is kept apart, so removing the realtime row later leaves it.
        dao.insertCreateCompleteness(60_000L, 5, UploadType.TIMING.value)

        val realtime = dao.queryBalanceRealtimeCompleteness()!!.single()
        assertEquals(2L, realtime.createNum)
        assertEquals(1L, realtime.uploadNum)

        dao.removeCompleteness(listOf(realtime))
        // With nothing left, the query gives null, not an empty list.
        assertNull(dao.queryBalanceRealtimeCompleteness())
        assertEquals(5L, dao.queryBalanceCompleteness()!!.single().createNum)
    }

    @Test
    fun commonProviderKeepsAppIdsAndConfig() {
        val dao = TrackCommonDaoProviderImpl(app)
        dao.saveAppIds(AppIds(appId = 7003L))
        dao.saveAppConfig(AppConfig(appId = 7003L, channel = "c1"))
        // saveCustomHead on the same app id changes only customHead; the channel saved above is
        // still read back.
        dao.saveCustomHead(AppConfig(appId = 7003L, customHead = "{\"x\":1}"))

        assertTrue(dao.queryAppIds()!!.contains(7003L))
        val config = dao.queryAppConfig(7003L)!!
        assertEquals("c1", config.channel)
        assertEquals("{\"x\":1}", config.customHead)
    }

    @Test
    fun commonDaoOfALaterProcessListsTheAppIdsStoredBefore() {
        // Two DAOs on one database, as two processes opening the same file would be; the later one
        // must list the ids saved by the earlier one.
        val db = TapDatabase(app, DbConfig("track_common_7005", 1, arrayOf(AppConfig::class.java, AppIds::class.java)))
        TrackCommonDaoImpl(db).saveAppIds(AppIds(appId = 7005L))
        val later = TrackCommonDaoImpl(db)
        later.saveAppIds(AppIds(appId = 7006L))
        assertEquals(setOf(7005L, 7006L), later.queryAppIds()!!.toSet())
    }

    @Test
    fun databaseOfAnOlderVersionIsUpgradedWhenOpened() {
        // A version-1 file: its three tables, without the columns and tables added in versions 2 to 4.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("track_sqlite_7004").apply { parentFile!!.mkdirs() }, null).use {
            for (table in listOf("event_all_net", "event_wifi")) {
                it.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, event_time INTEGER)")
            }
            it.execSQL("CREATE TABLE balance_completeness (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_time INTEGER, create_num INTEGER, upload_num INTEGER, sequence_id TEXT)")
            // This row has no data_type column; the query below expects it to be read back as BIZ
            // after the upgrade.
            it.insert("event_all_net", null, ContentValues().apply { put("data", "old"); put("event_time", 1L) })
            // Stamping version 1 makes opening the file with a newer version run the upgrade.
            it.version = 1
        }
        val dao = TrackDbManager(7004L).getTrackEventDao()
        assertEquals(listOf("old"), dao.queryEvents(0, 10, DataType.BIZ.value, TrackEventAllNet::class.java)!!.map { it.data })
        // Version 1 had no realtime table, so this insert succeeding shows the upgrade created it.
        assertEquals(1, dao.insertEvents(listOf(TrackEventRealTime(data = "new", eventTime = 2L))))
    }
}
