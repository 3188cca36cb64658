package com.oplus.nearx.cloudconfig

import androidx.annotation.Keep

/**
 * One host of a business area from remote config: tag names its use (e.g. "BIZ", "TECH").
 */
@Keep
data class AreaHostEntity(
    var host: String = "",
    var tag: String = ""
)
