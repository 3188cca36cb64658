package com.heytap.httpdns.domainUnit

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled

@DbEntity(tableName = "domain_unit")
data class DomainUnitEntity(
    @DbFiled val dnUnitSet: String? = null,
    @DbFiled val expiredTime: Long = 0,
    @DbFiled val host: String = "",
    @DbFiled var aug: String? = "",
    @DbFiled var adg: String? = ""
)
