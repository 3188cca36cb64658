package com.heytap.httpdns

import com.heytap.httpdns.dnsList.AddressInfo

/**
 * Refreshes the dns list of a host whose address info has no available ip
 *
 */
class MarkResponseResultTask : Runnable {


    lateinit var core: HttpDnsCore

    var force: Boolean = false

    lateinit var  addressInfo: AddressInfo

    lateinit var  dnSet: String


    override fun run() {
        // Runs only when no ip is available and force is false.
        if (!addressInfo.isAddressAvailable() && !force) {
                core.deviceResource.logger.log("HttpDnsCore", "refresh dns dnSet $dnSet for has not available ip info")
                // With unit sets enabled, an empty dnSet skips the refresh.
                if (!core.httpDnsConfig.enableDnUnitSet || dnSet.isNotEmpty()) {
                    core.dnsCombineLogic?.refreshDnUnitAndDnsList(addressInfo, false, false, false)
                }

        }
    }

}
