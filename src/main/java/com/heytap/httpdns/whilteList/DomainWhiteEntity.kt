package com.heytap.httpdns.whilteList

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled

@DbEntity(tableName = "domain_white_list")
data class DomainWhiteEntity(@DbFiled val host: String = "")
