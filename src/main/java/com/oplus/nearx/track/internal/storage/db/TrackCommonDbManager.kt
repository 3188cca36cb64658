/*
 * Owns the shared track database that holds the AppConfig and AppIds tables, and chooses the DAO
 * that other code reads and writes it through. The file name is fixed when the object first loads,
 * and the database and both DAOs are built only on first access. commonDao uses the multi-process
 * flag to pick either the DAO on the local database or one that goes through a content provider.
 */
package com.oplus.nearx.track.internal.storage.db

import androidx.sqlite.db.SupportSQLiteDatabase
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.utils.DowngradeCallback
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDao
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoImpl
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoProviderImpl
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.utils.ProcessUtil
import com.oplus.nearx.track.internal.utils.getLogger

object TrackCommonDbManager {

    private const val TAG = "TrackCommonDbManager"

    private val context by lazy { GlobalConfigHelper.context }

    /**
     * This is computed once, when the object is first initialized, so the process state read here
     * stays fixed for the life of the process.
     */
    private val commonDbName =
        if (ProcessUtil.isMainProcess() || !GlobalConfigHelper.isMultiProcess()) {
            //主进程或非多进程
            "track_sqlite_common"
        } else {
            //多进程(其他进程),带上processName，防止数据出现冲突问题
            val processName = ProcessUtil.getSanitizedProcessName()
            "track_sqlite_common_$processName"
        }

    class Callback : DowngradeCallback() {
        /**
         * This only logs the version pair and makes no schema change on downgrade.
         */
        override fun a(db: SupportSQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            getLogger().log(TAG, "downgrade database from version $oldVersion to $newVersion")
        }
    }

    /**
     * Opened lazily with schema version 1, by the direct DAO below.
     */
    private val commonDatabase: TapDatabase by lazy {
        TapDatabase(context, DbConfig(commonDbName, 1, arrayOf(
            AppConfig::class.java,
            AppIds::class.java
        ), Callback()))
            .also {
                getLogger().log(TAG, "tapDatabase create in threadId=${Thread.currentThread().id}")
            }
    }

    /** The DAO on the database itself, served by TrackCommonProvider. */
    val localCommonDao: TrackCommonDao by lazy { TrackCommonDaoImpl(commonDatabase) }

    /**
     * When multi-process mode is on, calls go straight to this process's own database file.
     * Otherwise they go through TrackCommonDaoProviderImpl with the global context. The choice is
     * made once, on first access.
     */
    val commonDao: TrackCommonDao by lazy {
        if (GlobalConfigHelper.isMultiProcess()) localCommonDao
        else TrackCommonDaoProviderImpl(context)
    }
}
