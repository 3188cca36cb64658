/*
 * Derives the content URI of the track event provider. Because it is keyed by the package name,
 * each app using this code addresses its own provider.
 */
package com.oplus.nearx.track.internal.storage.db.interfaces

import android.net.Uri

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

class TrackEventContract {
    companion object {


        private val packageName = GlobalConfigHelper.context.packageName

        /**
         * For package com.example.app the authority is com.example.app.Track.TrackEventProvider.
         */
        private val authority: String = packageName + ".Track" + ".TrackEventProvider"

        @JvmStatic
        val contentUri: Uri = Uri.parse("content://$authority")
    }

    class TrackBean {
        companion object
    }

    class TrackEvent {
        companion object
    }
}
