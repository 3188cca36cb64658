/*
 * Holds an event row for the event_hash_all_net table, with the same fields as TrackEventAllNet.
 * The defaults tag rows as all-network, HASH upload, not real-time, unencrypted and business data.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled
import com.heytap.baselib.database.annotation.Index
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType

/**
 * The table first appears at schema version 4, so encryptType and data_type are declared without
 * their own addedVersion. data_type still declares a column default of "0".
 */
@DbEntity(
    tableName = "event_hash_all_net",
    indices = [Index(value = ["event_time"])],
    addedVersion = 4
)
@Keep
data class TrackEventHashAllNet(

    override var _id: Long = 0L,

    @DbFiled
    override var data: String = "",

    @DbFiled(dbColumnName = "event_time")
    override var eventTime: Long = 0,

    override val netType: Int = EventNetType.NET_TYPE_ALL_NET.value,

    /**
     * 是否需要实时上报
     */
    override val isRealTime: Boolean = false,

    /**
     * 上传类型
     */
    override val uploadType: Int = UploadType.HASH.value,

    /**
     * 数据是否加密
     */
    @DbFiled
    override val encryptType: Int = 0,

    /**
     * 数据类型
     */
    @DbFiled(dbColumnName = "data_type", defaultValue = "0")
    override val dataType: Int = DataType.BIZ.value

) : ITrackEvent
