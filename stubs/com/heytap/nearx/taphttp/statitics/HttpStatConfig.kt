// Stand-in for the maker's network statistics service (com.heytap.nearx.taphttp.statitics): its settings.
package com.heytap.nearx.taphttp.statitics

class HttpStatConfig(
    val enable: Boolean,
    val statHandler: Any? = null,
    val ratio: Int = 1
)
