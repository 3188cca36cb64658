/*
 * Converts balance rows to and from JSON in two shapes. balanceToJson writes a camelCase row with
 * a kind tag that parseBalance reads back, and packBalanceBody groups snake_case entries under one
 * key per kind for the upload body. The kind string picks the concrete class, so a row round-trips
 * to the same type.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.IBalanceCompleteness
import org.json.JSONArray
import org.json.JSONObject

/**
 * Balance rows as JSON: across the provider (tagged with their kind) and in the upload body.
 */
object BalanceUtils {

    private const val KIND_TIMING = "balance"
    private const val KIND_REALTIME = "realtime_balance"
    private const val KIND_HASH = "hash_balance"

    fun packBalanceBody(
        balance: List<BalanceCompleteness>?,
        realtime: List<BalanceRealtimeCompleteness>?,
        hash: List<BalanceHashCompleteness>?
    ): JSONObject = JSONObject().apply {
        // All three keys are always written and a null list gives an empty array, so the smallest
        // body is {"balance":[],"realtime_balance":[],"hash_balance":[]}.
        put(KIND_TIMING, toBodyArray(balance))
        put(KIND_REALTIME, toBodyArray(realtime))
        put(KIND_HASH, toBodyArray(hash))
    }

    private fun toBodyArray(list: List<IBalanceCompleteness>?) = JSONArray().apply {
        list?.forEach {
            put(JSONObject().apply {
                put("event_time", it.eventTime)
                put("create_num", it.createNum)
                put("upload_num", it.uploadNum)
                put("sequence_id", it.sequenceId)
            })
        }
    }

    fun balanceToJson(balance: IBalanceCompleteness): JSONObject = JSONObject().apply {
        // Any class other than the realtime and hash kinds is tagged as the timing kind, which
        // parseBalance also uses for a missing or unknown kind.
        put("kind", when (balance) {
            is BalanceRealtimeCompleteness -> KIND_REALTIME
            is BalanceHashCompleteness -> KIND_HASH
            else -> KIND_TIMING
        })
        put("_id", balance._id)
        put("eventTime", balance.eventTime)
        put("createNum", balance.createNum)
        put("uploadNum", balance.uploadNum)
        put("sequenceId", balance.sequenceId)
    }

    /** Parses a row written by balanceToJson back into the class of its kind. */
    fun parseBalance(text: String): IBalanceCompleteness? = runCatching {
        val json = JSONObject(text)
        // optString gives an empty string for a missing kind, which falls to the timing class;
        // each branch then parses the text again on its own.
        when (json.optString("kind")) {
            KIND_REALTIME -> parseBalanceRealtimeCompleteness(text)
            KIND_HASH -> parseBalanceHashCompleteness(text)
            else -> parseBalanceCompleteness(text)
        }
    }.getOrNull()

    fun parseBalanceCompleteness(text: String): BalanceCompleteness? = runCatching {
        val j = JSONObject(text)
        // Only eventTime is required: without it getLong throws and the result is null. The other
        // counters default to 0 and sequenceId to "0", so {"kind":"hash_balance","eventTime":5}
        // becomes a hash row with id 0 and zero counts.
        BalanceCompleteness(j.optLong("_id"), j.getLong("eventTime"), j.optLong("createNum"), j.optLong("uploadNum"), j.optString("sequenceId", "0"))
    }.getOrNull()

    fun parseBalanceRealtimeCompleteness(text: String): BalanceRealtimeCompleteness? = runCatching {
        val j = JSONObject(text)
        BalanceRealtimeCompleteness(j.optLong("_id"), j.getLong("eventTime"), j.optLong("createNum"), j.optLong("uploadNum"), j.optString("sequenceId", "0"))
    }.getOrNull()

    fun parseBalanceHashCompleteness(text: String): BalanceHashCompleteness? = runCatching {
        val j = JSONObject(text)
        BalanceHashCompleteness(j.optLong("_id"), j.getLong("eventTime"), j.optLong("createNum"), j.optLong("uploadNum"), j.optString("sequenceId", "0"))
    }.getOrNull()
}
