/*
 * Holds the module-internal host string that hostForRegion and hostList return.
 */
package com.heytap.taphttp.env

internal object HttpDnsHost {
    val host = ""

}
