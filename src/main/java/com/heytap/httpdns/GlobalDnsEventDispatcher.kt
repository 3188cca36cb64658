/*
 * Fans DNS resolution events out to every registered listener held by weak reference, skipping any
 * whose referent has been collected.
 */
package com.heytap.httpdns

import com.heytap.common.iinterface.DnsEventListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object GlobalDnsEventDispatcher : DnsEventListener {

    /**
     * The copy-on-write list lets callers add or remove entries while a dispatch loop runs,
     * because each loop walks a snapshot.
     */
    @JvmField
    val listeners: MutableList<WeakReference<DnsEventListener>> = CopyOnWriteArrayList()


    override fun onIpsResolved(hosts: List<String>) {
          for (i in listeners) {
                val listener = i.get()
                listener?.onIpsResolved(hosts)
          }
    }

    override fun onHostResolved(host: String, ips: List<String>) {
        for (i in listeners) {
            val listener = i.get()
            listener?.onHostResolved(host, ips)
        }
    }
}
