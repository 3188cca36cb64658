/*
 * Holds one stored tracking event for the event_all_net table as an ITrackEvent. It carries the
 * event payload and its time. The constructor defaults mark each row as all-network, not
 * real-time, timed upload, unencrypted and business data.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled
import com.heytap.baselib.database.annotation.Index
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType

@DbEntity(tableName = "event_all_net", indices = [Index(value = ["event_time"])], addedVersion = 1)
@Keep
data class TrackEventAllNet(

    override var _id: Long = 0L,

    @DbFiled
    override var data: String = "",

    @DbFiled(dbColumnName = "event_time")
    override var eventTime: Long = 0,

    override val netType: Int = EventNetType.NET_TYPE_ALL_NET.value,

    /**
     * 是否实时上传
     */
    override val isRealTime: Boolean = false,
    /**
     * 上传类型
     */
    override val uploadType: Int = UploadType.TIMING.value,

    /**
     * 数据是否加密
     */
    @DbFiled(addedVersion = 3)
    override val encryptType: Int = 0,

    /**
     * 数据类型
     */
    @DbFiled(addedVersion = 4, dbColumnName = "data_type", defaultValue = "0")
    override val dataType: Int = DataType.BIZ.value

) : ITrackEvent
