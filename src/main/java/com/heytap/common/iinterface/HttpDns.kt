package com.heytap.common.iinterface

interface HttpDns {
    fun isDomainInWhiteList(host: String): Boolean

    fun refreshDnUnitSet(host: String, sync: Boolean): Boolean

    fun refreshWhiteList(force: Boolean, sync: Boolean): Boolean

    fun checkDnUnitAndRefresh(host: String, dnUnitSet: String, time: Long, type: String, force: Boolean): Boolean

    fun refreshHostDnUnit(host: String, sync: Boolean): Boolean
}
