// Stand-in for the maker's statistics service that receives the remote-config SDK's download
// events: it logs them.
package com.oplus.nearx.cloudconfig.api

import android.content.Context
import com.heytap.common.Logger

class DefaultStatisticHandler(private val context: Context, private val logger: Logger) : StatisticHandler {
    override fun recordCustomEvent(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>) {
        logger.info("Statistic", "event appId=$appId category=$categoryId event=$eventId $map")
    }
}
