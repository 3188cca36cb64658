/*
 * Singleton copy-on-write set of host strings: reads need no lock and each change copies the
 * array; the overrides just call the parent.
 */
package com.heytap.httpdns.env

import java.util.concurrent.CopyOnWriteArraySet

object WhiteHttpPolicy : CopyOnWriteArraySet<String>() {

    override operator fun contains(host: String): Boolean {
        return super.contains(host)
    }

    override val size: Int
        get() = super.size
    override fun remove(hostRule: String): Boolean {
        return super.remove(hostRule)
    }
}
