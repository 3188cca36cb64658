/*
 * Holds the shared gate deciding whether a host may be requested; empty or whitespace-only hosts
 * are refused.
 */
package com.oplus.nearx.cloudconfig.stat

object Const {
    interface RequestChecker {
        fun canRequest(host: String): Boolean
    }

    /** A host is asked only when it is given. */
    private val checker = object : RequestChecker {
        override fun canRequest(host: String): Boolean = host.isNotBlank()
    }

    fun requestChecker(): RequestChecker = checker
}
