package com.heytap.nearx.net

/**
 * Tells the remote-config SDK whether it may use the network now.
 */
interface INetworkCallback {

    fun isNetworkAvailable(): Boolean

    companion object {
        /**
         * Puts no condition of its own: the SDK still checks the device's connectivity.
         */
        val DEFAULT: INetworkCallback = object : INetworkCallback {
            override fun isNetworkAvailable(): Boolean = true
        }
    }
}
