/*
 * Supplies the constant version string that build sets as the default user agent.
 */
package com.heytap.httpdns.webkit.extension.internal

internal object Version {
    val version: String
        get() {
            return "dns/3.12.12.231"
        }
}
