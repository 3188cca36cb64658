/*
 * Holds string constants in a companion object: interception return codes and DOMAIN_UNIT_SET.
 */
package com.heytap.httpdns.env

class DnsRequestConstant {
    companion object {
        //拦截返回码
        val codeHostInWhiteList="CODE_HOST_IN_WHITE_LIST"
        val codeForceLocal="CODE_FORCE_LOCAL"
        val domainUnitSet = "DOMAIN_UNIT_SET"
    }
}
