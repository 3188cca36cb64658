/*
 * Holds a single public host string constant in a singleton object.
 */
package com.heytap.taphttp.env

object ExtDnsHost {
    val host = ""
}
