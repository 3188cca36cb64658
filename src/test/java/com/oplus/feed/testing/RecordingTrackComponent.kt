/*
 * Keeps what the app hands to tracking. getRecordManager always returns the one Recorder object,
 * which counts init calls and keeps each event as (category, name, map). Being a singleton, its
 * counter and list carry over between tests unless a test resets them.
 */
package com.oplus.feed.testing

import android.app.Application
import com.oplus.feed.base.track.IRecordManager
import com.oplus.feed.base.track.TrackConfig
import com.oplus.feed.component.track.ITrackComponent

/**
 * Takes the place of the tracking SDK's "RecordManagerImpl" component, which would start the
 * tracking SDK: keeps what the app hands to tracking.
 */
class RecordingTrackComponent : ITrackComponent {
    override fun getRecordManager(): IRecordManager = Recorder

    object Recorder : IRecordManager {
        var inits = 0
        val events = mutableListOf<Triple<String, String, Map<String, Any>>>()

        override fun init(application: Application, config: TrackConfig) {
            inits++
        }

        override fun recordEvent(category: String, eventName: String, map: Map<String, Any>) {
            events.add(Triple(category, eventName, map))
        }
    }
}
