/*
 * Forwards each TrackCommonDao call to a content provider through ContentResolver.call on
 * TrackCommonContract.contentUri, using the method name as the command. Entities travel as JSON
 * strings made by AppIds.toJson and AppConfig.toJson under the keys "appIds" and "appConfig", and
 * results come back under "appIdsArray" and "appConfig". These names must match what
 * TrackCommonProvider.call reads and writes. Every failure is logged at debug level and swallowed,
 * so save methods return normally and queries return null.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.ext.getLongArraySafely
import com.oplus.nearx.track.internal.ext.getStringSafely
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.storage.db.interfaces.TrackCommonContract
import com.oplus.nearx.track.internal.utils.logger

/**
 * Holds only a Context, with no cache or lock, so each call is a separate ContentResolver.call.
 */
internal class TrackCommonDaoProviderImpl constructor(private val context: Context) :
    TrackCommonDao {

    override fun saveAppIds(appIds: AppIds) {
        runCatching {
            val bundle = Bundle().apply {
                putString(
                    "appIds",
                    AppIds.toJson(appIds).toString()
                )
            }
            // The returned Bundle is not read, so a save reports nothing back to the caller.
            context.contentResolver.call(
                TrackCommonContract.contentUri,
                "saveAppIds",
                null,
                bundle
            )
        }.onFailure {
            logger.d(TAG, "saveAppIds: error=$it")
        }
    }

    override fun queryAppIds(): Array<Long>? {
        return runCatching {
            val result = context.contentResolver.call(
                TrackCommonContract.contentUri,
                "queryAppIds",
                null,
                null
            )
            // A null reply Bundle makes this null. The LongArray is boxed into Array<Long> to fit
            // the interface.
            result?.getLongArraySafely("appIdsArray")?.toTypedArray()
        }.onFailure {
            logger.d(TAG, "queryAppIds: error=$it")
        }.getOrNull()
    }

    override fun saveAppConfig(appConfig: AppConfig) {
        runCatching {
            val bundle = Bundle().apply {
                putString(
                    "appConfig",
                    AppConfig.toJson(appConfig).toString()
                )
            }
            context.contentResolver.call(
                TrackCommonContract.contentUri,
                "saveAppConfig",
                null,
                bundle
            )
        }.onFailure {
            logger.d(TAG, "saveAppConfig: error=$it")
        }
    }

    override fun saveCustomHead(appConfig: AppConfig) {
        runCatching {
            val bundle = Bundle().apply {
                putString(
                    "appConfig",
                    AppConfig.toJson(appConfig).toString()
                )
            }
            context.contentResolver.call(
                TrackCommonContract.contentUri,
                "saveCustomHead",
                null,
                bundle
            )
        }.onFailure {
            logger.d(TAG, "saveCustomHead: error=$it")
        }
    }

    override fun queryAppConfig(appId: Long): AppConfig? {
        // Uses try/catch rather than runCatching with the same outcome: any Throwable, including
        // one from fromJson, is logged and becomes null.
        return try {
            val bundle = Bundle().apply {
                // Sent as a long under "appId", the key that handleQueryAppConfig on the provider
                // side reads.
                putLong("appId", appId)
            }
            val result =
                context.contentResolver.call(
                    TrackCommonContract.contentUri,
                    "queryAppConfig",
                    null,
                    bundle
                )
            // When the reply has no "appConfig" string, as when the provider finds no config, the
            // result is null and fromJson is not called.
            result?.getStringSafely("appConfig")
                ?.let {
                    AppConfig.fromJson(it)
                }
        } catch (error: Throwable) {
            logger.d(TAG, "queryAppConfig: error=$error")
            null
        }
    }

    private companion object {
        /**
         * The tag differs from the class name, so log lines from this class appear under
         * TrackCommonDaoRemoteProxy.
         */
        private const val TAG = "TrackCommonDaoRemoteProxy"
    }
}
