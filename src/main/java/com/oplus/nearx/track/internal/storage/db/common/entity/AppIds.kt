/*
 * Maps one app_ids row and converts it to and from JSON with camel-case keys, the pair that toJson
 * writes and fromJson reads, so a key renamed in one must change in the other.
 */
package com.oplus.nearx.track.internal.storage.db.common.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled
import org.json.JSONObject

/**
 * An app id registered with the SDK on this device.
 */
@DbEntity(tableName = "app_ids", addedVersion = 1)
@Keep
data class AppIds(
    var _id: Long = 0L,
    @DbFiled(dbColumnName = "app_id")
    var appId: Long = 0L,
    @DbFiled(dbColumnName = "create_time")
    var createTime: Long = 0L,
    @DbFiled(dbColumnName = "update_time")
    var updateTime: Long = 0L
) {
    companion object {
        fun toJson(appIds: AppIds): JSONObject = JSONObject().apply {
            put("_id", appIds._id)
            put("appId", appIds.appId)
            put("createTime", appIds.createTime)
            put("updateTime", appIds.updateTime)
        }

        /**
         * appId must be present or the result is null, as for malformed text; absent _id and times
         * read as 0.
         */
        fun fromJson(json: String): AppIds? = runCatching {
            val obj = JSONObject(json)
            AppIds(obj.optLong("_id"), obj.getLong("appId"), obj.optLong("createTime"), obj.optLong("updateTime"))
        }.getOrNull()
    }
}
