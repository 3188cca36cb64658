/*
 * Returns the configUrl given at construction as the host every time. attach ignores the
 * controller.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.AreaHost

/**
 * 固定配置地址
 */
internal class FixedAreaCodeHost(
    private val configUrl: String
) : AreaHost {

    override fun getHost(): String {
        return configUrl
    }

    override fun attach(cloudConfig: CloudConfigCtrl) {

    }
}
