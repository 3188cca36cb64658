/*
 * Reads the host on every getHost call, so a changed system property takes effect at the next
 * read.
 */
package com.oplus.nearx.cloudconfig

import com.oplus.nearx.cloudconfig.api.AreaHost

/**
 * The config server URL read when a check starts: the system property nearx.cloudconfig.host,
 * else the release environment's.
 */
class DynamicAreaHost : AreaHost {

    /**
     * An unset or blank property falls back to Env.RELEASE.host().
     */
    override fun getHost(): String =
        System.getProperty(HOST_PROPERTY)?.takeIf { it.isNotBlank() } ?: Env.RELEASE.host()

    /**
     * The controller is not kept; the host depends only on the property.
     */
    override fun attach(cloudConfig: CloudConfigCtrl) {
    }

    companion object {
        const val HOST_PROPERTY = "nearx.cloudconfig.host"
    }
}
