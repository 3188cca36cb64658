package com.oplus.nearx.track.internal.common.ntp

import org.apache.commons.net.DatagramSocketFactory
import org.apache.commons.net.DefaultDatagramSocketFactory
import java.net.DatagramSocket
import java.net.SocketException

abstract class DatagramSocketClient {

    open var socketFactory = DEFAULT_FACTORY

    @JvmField
    protected var socket: DatagramSocket? = null

    /**
     * Returns true if the `DatagramSocket` in the `DatagramSocketClient` is open,
     * false if not.
     *
     */
    val isConnected: Boolean
        get() = connected

    protected var connected: Boolean = false

    var soTimeout: Int = 0
        set(timeout) {
            field = timeout
        }

    /**
     * Closes the `DatagramSocket` of the `DatagramSocketClient`.
     *
     */
    fun close() {
        // close can be called repeatedly. Clearing socket makes the next open create a fresh one.
        if (socket != null) {
            socket!!.close()
            socket = null
        }
        connected = false
    }

    /**
     * Opens a `DatagramSocket` from the socket factory, applies the timeout and sets
     * <code>connected</code> to true.
     *
     */
    @Throws(SocketException::class)
    fun open() {
        socket = socketFactory.createDatagramSocket()
        // The timeout is applied only here, so changing soTimeout affects only sockets opened
        // afterwards.
        socket!!.soTimeout = soTimeout
        connected = true
    }

    companion object {
        protected val DEFAULT_FACTORY: DatagramSocketFactory =
                DefaultDatagramSocketFactory()
    }

}
