/*
 * Client side of the balance-completeness store: each method packs its arguments together with the
 * owning appId into a Bundle and sends it through ContentResolver.call to the provider at
 * BalanceEventContract.contentUri. The method name it sends is matched as a string by the
 * provider's call dispatcher. Insert, remove and clean calls ignore the reply, while the three
 * queries read a string list back under a per-query key and parse each entry into an entity with
 * BalanceUtils. Every method catches any Throwable and logs it, so failures never reach the
 * caller, and queries report them as null.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.ext.getStringArrayListSafely
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.IBalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.interfaces.BalanceEventContract
import com.oplus.nearx.track.internal.utils.BalanceUtils
import com.oplus.nearx.track.internal.utils.trackLogger

class BalanceEventDaoProviderImpl(private val appId: Long, private val context: Context) : BalanceEventDao {

    /**
     * Sends a created-count record; the keys appId, eventTime, num and uploadType must match those
     * the provider reads in insertBalanceCreateCount.
     */
    override fun insertCreateCompleteness(eventTime: Long, num: Long, uploadType: Int) {
        try {
            context.contentResolver.call(BalanceEventContract.contentUri, "insertBalanceCreateCount", null, Bundle().apply {
                putLong("appId", appId)
                putLong("eventTime", eventTime)
                putLong("num", num)
                putInt("uploadType", uploadType)
            })
        } catch (e: Throwable) {
            trackLogger.logError(TAG, "appId=[$appId] insertBalanceCreateCount: error=$e")
        }
    }

    /**
     * Same Bundle layout as the created count, but routed to insertBalanceUploadCount on the
     * provider side.
     */
    override fun insertUploadCompleteness(eventTime: Long, num: Long, uploadType: Int) {
        try {
            context.contentResolver.call(BalanceEventContract.contentUri, "insertBalanceUploadCount", null, Bundle().apply {
                putLong("appId", appId)
                putLong("eventTime", eventTime)
                putLong("num", num)
                putInt("uploadType", uploadType)
            })
        } catch (e: Throwable) {
            trackLogger.d(TAG, "appId=[$appId] insertBalanceUploadCount: error=$e")
        }
    }

    override fun queryBalanceCompleteness(): MutableList<BalanceCompleteness>? {
        try {
            return context.contentResolver.call(BalanceEventContract.contentUri, "queryBalanceCompleteness", null, Bundle().apply {
                putLong("appId", appId)
            })?.getStringArrayListSafely("queryBalanceCompletenessData")?.takeIf { it.isNotEmpty() }?.let {
                mutableListOf<BalanceCompleteness>().apply {
                    for (i in it) {
                        add(BalanceUtils.parseBalanceCompleteness(i) ?: continue)
                    }
                }
            }
        } catch (e: Throwable) {
            trackLogger.d(TAG, "appId=[$appId] queryBalanceCompleteness: error=$e")
            return null
        }
    }

    override fun queryBalanceRealtimeCompleteness(): MutableList<BalanceRealtimeCompleteness>? {
        try {
            // The provider answers this name from its realtime query and returns the strings under
            // queryBalanceRCompletenessData.
            return context.contentResolver.call(BalanceEventContract.contentUri, "queryBalanceRCompleteness", null, Bundle().apply {
                putLong("appId", appId)
            })?.getStringArrayListSafely("queryBalanceRCompletenessData")?.takeIf { it.isNotEmpty() }?.let {
                mutableListOf<BalanceRealtimeCompleteness>().apply {
                    for (i in it) {
                        add(BalanceUtils.parseBalanceRealtimeCompleteness(i) ?: continue)
                    }
                }
            }
        } catch (e: Throwable) {
            trackLogger.d(TAG, "appId=[$appId] queryBalanceRCompleteness: error=$e")
            return null
        }
    }

    override fun queryBalanceHashCompleteness(): MutableList<BalanceHashCompleteness>? {
        try {
            return context.contentResolver.call(BalanceEventContract.contentUri, "queryBalanceHashCompleteness", null, Bundle().apply {
                putLong("appId", appId)
            })?.getStringArrayListSafely("queryBalanceHashCompletenessData")?.takeIf { it.isNotEmpty() }?.let {
                mutableListOf<BalanceHashCompleteness>().apply {
                    for (i in it) {
                        add(BalanceUtils.parseBalanceHashCompleteness(i) ?: continue)
                    }
                }
            }
        } catch (e: Throwable) {
            trackLogger.d(TAG, "appId=[$appId] queryBalanceHashCompleteness: error=$e")
            return null
        }
    }

    override fun removeCompleteness(balanceList: List<IBalanceCompleteness>?) {
        // A null or empty list returns before any cross-process call is made.
        if (balanceList.isNullOrEmpty()) return
        try {
            val list = mutableListOf<String>()
            for (balance in balanceList) {
                // Each entity travels as its JSON text, and the provider's removeBalance parses it
                // back before removal.
                list.add(BalanceUtils.balanceToJson(balance).toString())
            }
            context.contentResolver.call(BalanceEventContract.contentUri, "removeBalance", null, Bundle().apply {
                putLong("appId", appId)
                // The cast relies on mutableListOf producing an ArrayList, which
                // putStringArrayList requires.
                putStringArrayList("balanceList", list as ArrayList<String>)
            })
        } catch (e: Throwable) {
            trackLogger.d(TAG, "appId=[$appId] removeBalance: error=$e")
        }
    }

    /**
     * Only the appId is sent; the provider passes the request on to the cleanOverdueBalance of
     * that appId's DAO.
     */
    override fun cleanOverdueBalance() {
        try {
            context.contentResolver.call(BalanceEventContract.contentUri, "cleanOverdueBalance", null, Bundle().apply {
                putLong("appId", appId)
            })
        } catch (e: Throwable) {
            trackLogger.d(TAG, "appId=[$appId] cleanOverdueBalance: error=$e")
        }
    }

    companion object {
        private const val TAG = "Track.BalanceEventDaoProviderImpl"
    }
}
