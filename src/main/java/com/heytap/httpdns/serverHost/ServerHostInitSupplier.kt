/*
 * Supplies the initial server host list from the manager's database, empty when the query returns
 * null.
 */
package com.heytap.httpdns.serverHost

class ServerHostInitSupplier : () -> List<ServerHostInfo> {
    lateinit var manager: ServerHostManager
    override fun invoke(): List<ServerHostInfo> {
        return manager.databaseHelper.queryServerHostList() ?: emptyList()
    }
}
