package com.oplus.nearx.track.internal.storage.db.app.track.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled
import com.heytap.baselib.database.annotation.Index
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType

/**
 * 埋点数据表。
 */
@DbEntity(tableName = "event_hash_wifi", indices = [Index(value = ["event_time"])], addedVersion = 4)
@Keep
data class TrackEventHashWifi(

    override var _id: Long = 0L,

    @DbFiled
    override var data: String = "",

    @DbFiled(dbColumnName = "event_time")
    override var eventTime: Long = 0,

    /**
     * 网络类型
     */
    override val netType: Int = EventNetType.NET_TYPE_WIFI.value,

    /**
     * 是否实时上报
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

    @DbFiled(dbColumnName = "data_type", defaultValue = "0")
    override val dataType: Int = DataType.BIZ.value

) : ITrackEvent
