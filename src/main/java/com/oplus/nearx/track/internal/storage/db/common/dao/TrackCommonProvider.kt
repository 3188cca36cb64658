/*
 * Serves the receiving side of these cross-process calls. call maps a command name to a handler,
 * and each handler unpacks the Bundle, parses JSON into AppIds or AppConfig, and hands it to the
 * DAO from TrackCommonDbManager.localCommonDao. Save handlers always return null. Query handlers
 * pack the result into a Bundle, or return null when there is none. The row-based ContentProvider
 * methods return fixed empty values, so call is the only path that reaches storage.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.nearx.track.internal.ext.getLongSafely
import com.oplus.nearx.track.internal.ext.getStringSafely
import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.storage.db.TrackCommonDbManager
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.utils.logger

class TrackCommonProvider : BaseStorageProvider() {

    /**
     * runCatching turns any exception from a handler or the DAO into a null reply, and an unknown
     * method name also gives null. The caller cannot tell these cases from an empty query result.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        return runCatching {
            when (method) {
                "saveAppIds" -> {
                    handleSaveAppIds(extras)
                }
                "saveCustomHead" -> {
                    handleSaveCustomHead(extras)
                }
                "saveAppConfig" -> {
                    handleSaveAppConfig(extras)
                }
                "queryAppIds" -> {
                    handleQueryAppIds()
                }
                "queryAppConfig" -> {
                    handleQueryAppConfig(extras)
                }
                else -> null
            }
        }.getOrNull()
    }

    /**
     * A missing bundle, a missing "appIds" string or a null from AppIds.fromJson each ends with no
     * save and the same null reply.
     */
    private fun handleSaveAppIds(bundle: Bundle?): Bundle? {
        bundle ?: return null
        val appIdsJson =
            bundle.getStringSafely("appIds")
        if (appIdsJson != null) {
            logger.d(TAG, "saveAppIds: appIdsJson=$appIdsJson")
            val appIds = AppIds.fromJson(appIdsJson)
            if (appIds != null) {
                commonDao.saveAppIds(appIds)
            }
        }
        return null
    }

    private fun handleSaveAppConfig(bundle: Bundle?): Bundle? {
        bundle ?: return null
        val appConfigJson =
            bundle.getStringSafely("appConfig")
        if (appConfigJson != null) {
            logger.d(TAG, "saveAppConfig: appConfigJson=$appConfigJson")
            val appConfig = AppConfig.fromJson(appConfigJson)
            if (appConfig != null) {
                commonDao.saveAppConfig(appConfig)
            }
        }
        return null
    }

    /**
     * Follows the same steps as handleSaveAppConfig but ends in saveCustomHead.
     */
    private fun handleSaveCustomHead(bundle: Bundle?): Bundle? {
        bundle ?: return null
        val appConfigJson =
            bundle.getStringSafely("appConfig")
        if (appConfigJson != null) {
            logger.d(TAG, "saveCustomHead: appConfigJson=$appConfigJson")
            val appConfig = AppConfig.fromJson(appConfigJson)
            if (appConfig != null) {
                commonDao.saveCustomHead(appConfig)
            }
        }
        return null
    }

    private fun handleQueryAppIds(): Bundle? {
        // A null result skips the Bundle entirely, so the caller finds no "appIdsArray" key.
        val result = commonDao.queryAppIds()
        return result?.let {
            logger.d(TAG, "queryAppIds: result=$result")
            Bundle().apply {
                // Stored as a primitive LongArray through putLongArray. The proxy reads it back
                // from "appIdsArray" with getLongArraySafely.
                putLongArray("appIdsArray", it.toLongArray())
            }
        }
    }

    private fun handleQueryAppConfig(bundle: Bundle?): Bundle? {
        bundle ?: return null
        // The value under "appId" goes to the DAO as returned by getLongSafely, and that helper
        // decides the value when the key is missing.
        val appId =
            bundle.getLongSafely("appId")
        logger.d(TAG, "queryAppConfig: appId=$appId")
        val result = commonDao.queryAppConfig(appId)

        return result?.let {
            // The config goes back as JSON text under "appConfig", the same format the proxy sends
            // for saves and parses with AppConfig.fromJson.
            AppConfig.toJson(it).toString().let { appConfigJson ->
                logger.d(TAG, "queryAppConfig: result=$appConfigJson")
                Bundle().apply {
                    putString(
                        "appConfig",
                        appConfigJson
                    )
                }
            }
        }
    }

    /**
     * insert, update, query, getType and delete touch no storage: each returns null or 0.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    /**
     * Resolved on first use rather than at construction, so TrackCommonDbManager is reached only
     * once a command needs the DAO.
     */
    private val commonDaoLazy = lazy {
        TrackCommonDbManager.localCommonDao
    }

    private val commonDao by commonDaoLazy

    private companion object {
        private const val TAG = "TrackCommonProvider"
    }
}
