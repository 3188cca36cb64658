/*
 * Gives the config server host, and takes the controller it serves through attach.
 */
package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.CloudConfigCtrl

/**
 * Gives the check-update URL of the config server.
 */
interface AreaHost {
    fun getHost(): String

    fun attach(cloudConfig: CloudConfigCtrl)
}
