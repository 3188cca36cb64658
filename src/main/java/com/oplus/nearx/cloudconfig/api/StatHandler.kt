/*
 * Records a custom statistics event under a category and event id, with string attributes.
 */
package com.oplus.nearx.cloudconfig.api

import android.content.Context

interface StatHandler {
    fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)
}
