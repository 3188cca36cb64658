/*
 * Records the same kind of event as StatHandler, with the app id passed explicitly.
 */
package com.oplus.nearx.cloudconfig.api

import android.content.Context

interface StatisticHandler {
    fun recordCustomEvent(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>)
}
