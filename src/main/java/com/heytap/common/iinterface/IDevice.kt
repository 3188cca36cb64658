package com.heytap.common.iinterface

interface IDevice {


    fun getCarrierName(): String?

    fun getAdgId(): String

    /**
     * DeviceInfo stores the supplier and calls it only when no Wi-Fi SSID is found.
     */
    fun setGslbKeyProvider(provider: () -> String)

    /**
     * IP stacks of the local addresses: 1 IPv4, 2 IPv6, 3 both, 0 none.
     */
    val ipStack: Int
}
