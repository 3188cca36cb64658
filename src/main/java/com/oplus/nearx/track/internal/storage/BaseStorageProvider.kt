/*
 * Makes sure the global config has a context before any subclass serves data, because Android can
 * create a content provider before application code runs.
 */
package com.oplus.nearx.track.internal.storage

import android.content.ContentProvider
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

abstract class BaseStorageProvider: ContentProvider() {

    override fun onCreate(): Boolean {
        context?.let { ctx ->
            if (!GlobalConfigHelper.isInitialized()) {
                GlobalConfigHelper.initContext(ctx.applicationContext ?: ctx)
            }
        }
        return true
    }
}
