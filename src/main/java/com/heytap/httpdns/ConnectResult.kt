/*
 * Mutable holder for whether a connection was made, reused, and its host.
 */
package com.heytap.httpdns

class ConnectResult {

    var connected = false

    var reused = false

    var host: String? = null

}
