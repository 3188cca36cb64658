/*
 * Derives the content URI of the common track provider from the host package name; AppConfig and
 * AppIds have no members of their own.
 */
package com.oplus.nearx.track.internal.storage.db.interfaces

import android.net.Uri

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

class TrackCommonContract {
    companion object {

        /**
         * Read once, when the companion is first used, so the stored URI does not follow any later
         * change of context.
         */
        private val packageName = GlobalConfigHelper.context.packageName

        private val authority: String = packageName + ".Track" + ".TrackCommonProvider"

        @JvmStatic
        val contentUri: Uri = Uri.parse("content://$authority")
    }

    class AppConfig {
        companion object
    }

    class AppIds {
        companion object
    }

}
