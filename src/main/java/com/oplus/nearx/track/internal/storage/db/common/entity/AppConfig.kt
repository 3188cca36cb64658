/*
 * Maps one app_config row and converts it to and from a JSON object whose keys are the camel-case
 * field names, not the column names.
 */
package com.oplus.nearx.track.internal.storage.db.common.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled
import org.json.JSONObject

/**
 * Channel and custom head of one app id.
 */
@DbEntity(tableName = "app_config", addedVersion = 1)
@Keep
data class AppConfig(
    var _id: Long = 0L,
    @DbFiled(dbColumnName = "app_id")
    var appId: Long = 0L,
    @DbFiled(dbColumnName = "custom_head")
    var customHead: String = "",
    @DbFiled(dbColumnName = "channel")
    var channel: String = ""
) {
    companion object {
        fun toJson(config: AppConfig): JSONObject = JSONObject().apply {
            put("_id", config._id)
            put("appId", config.appId)
            put("customHead", config.customHead)
            put("channel", config.channel)
        }

        /**
         * appId is required: a missing one or malformed text gives null, while a missing _id, head
         * or channel reads as 0 or an empty string.
         */
        fun fromJson(json: String): AppConfig? = runCatching {
            val obj = JSONObject(json)
            AppConfig(obj.optLong("_id"), obj.getLong("appId"), obj.optString("customHead"), obj.optString("channel"))
        }.getOrNull()
    }
}
