/*
 * Opens one track database per app id, holding the tables listed in entityClasses, and exposes
 * DAOs over it. The constructor opens the database at schema version 4 under dbName and resolves
 * its file path, so GlobalConfigHelper must already hold a context when an instance is created.
 * The local DAOs wrap this database directly. trackDataDao and balanceDataDao choose between those
 * local DAOs and content-provider DAOs, based on the multi-process flag read at construction.
 */
package com.oplus.nearx.track.internal.storage.db

import androidx.sqlite.db.SupportSQLiteDatabase
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.utils.DowngradeCallback
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoImpl
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoProviderImpl
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDaoImpl
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDaoProviderImpl
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.ProcessUtil
import com.oplus.nearx.track.internal.utils.getLogger
import java.io.File

class TrackDbManager(private val appId: Long) {

    /**
     * This is read once per instance. Both the file name and the DAO choice below follow this
     * value, not any later change to the flag.
     */
    private val processScoped = GlobalConfigHelper.isMultiProcess()
    /**
     * Although lazy, this is first read inside init, so its value is fixed at construction. For
     * example, appId 7 gives track_sqlite_7 in the main process or when processScoped is false,
     * and track_sqlite_<sanitized process name>_7 otherwise.
     */
    val dbName by lazy {
        getLogger().debug(TAG, "dbName: ${ProcessUtil.isMainProcess()}, $processScoped")
        if (ProcessUtil.isMainProcess() || !processScoped) {
            //主进程或非多进程
            "track_sqlite_$appId"
        } else {
            //多进程(其他进程),带上processName，防止数据出现冲突问题
            val processName = ProcessUtil.getSanitizedProcessName()
            "track_sqlite_${processName}_$appId"
        }
    }

    val database: TapDatabase

    /**
     * Resolved from the same name as database and passed only to the track event DAO.
     */
    private val databaseFile: File

    /**
     * Logs the version change and leaves the tables as they are. It reads no state of the
     * enclosing instance.
     */
    inner class Callback() : DowngradeCallback() {
        override fun a(db: SupportSQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            getLogger().log(TAG, "downgrade database from version $oldVersion to $newVersion")
        }
    }

    companion object {
        private const val TAG = "TrackDbManager"

        /**
         * Shared by every instance and exposed to Java as a static field. These classes define the
         * tables of the schema opened at version 4.
         */
        @JvmField
        val entityClasses =
            arrayOf(
                TrackEventAllNet::class.java,
                TrackEventWifi::class.java,
                TrackEventRealTime::class.java,
                TrackEventHashWifi::class.java,
                TrackEventHashAllNet::class.java,
                BalanceCompleteness::class.java,
                BalanceRealtimeCompleteness::class.java,
                BalanceHashCompleteness::class.java)
    }

    /**
     * Runs after the property initializers declared above it, so processScoped is already set when
     * dbName is first evaluated here.
     */
    init {
        database = TapDatabase(
            GlobalConfigHelper.context,
            DbConfig(dbName, 4, entityClasses, Callback())
        ).also {
            getLogger().log(TAG, "tapDatabase create in threadId=${Thread.currentThread().id}")
            it.k().setWriteAheadLoggingEnabled(false)
        }
        databaseFile = GlobalConfigHelper.context.getDatabasePath(dbName)
    }


    /**
     * The DAOs on this process's own database: what the providers serve, and what the DAOs below
     * use in multi-process mode.
     */
    private val localTrackEventDao: TrackEventDao by lazy { TrackEventDaoImpl(appId, database, databaseFile) }

    private val localBalanceEventDao: BalanceEventDao by lazy { BalanceEventDaoImpl(appId, database) }

    /**
     * This always returns the local DAO, whatever the multi-process flag, unlike trackDataDao.
     */
    fun getTrackEventDao(): TrackEventDao = localTrackEventDao

    fun getBalanceEventDao(): BalanceEventDao = localBalanceEventDao

    val trackDataDao: TrackEventDao by lazy {
        getLogger().log(
            TAG,
            "appId=$appId,  trackDataDao isMainProcess=${ProcessUtil.isMainProcess()}"
        )
        // When processScoped is true, the DAO works on this process's own database file. Otherwise
        // calls go through TrackEventDaoProviderImpl for this appId.
        if (processScoped) localTrackEventDao
        else TrackEventDaoProviderImpl(appId, GlobalConfigHelper.context)
    }

    val balanceDataDao: BalanceEventDao by lazy {
        getLogger().log(
            TAG,
            "appId=$appId, balanceDataDao isMainProcess=${ProcessUtil.isMainProcess()}"
        )
        // Uses the same selection as trackDataDao, applied to the balance completeness tables.
        if (processScoped) localBalanceEventDao
        else BalanceEventDaoProviderImpl(appId, GlobalConfigHelper.context)
    }
}
