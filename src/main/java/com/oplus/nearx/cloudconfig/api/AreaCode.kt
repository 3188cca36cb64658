/*
 * Supplies a default host per region: CN is the only region, and its host is always the TEST
 * environment's host.
 */
package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.Env
import com.oplus.nearx.cloudconfig.impl.FixedAreaCodeHost

/**
 * The region whose config server a non-release controller asks when no area host is set.
 */
enum class AreaCode {
    CN;

    fun createHost(): AreaHost = FixedAreaCodeHost(Env.TEST.host())
}
