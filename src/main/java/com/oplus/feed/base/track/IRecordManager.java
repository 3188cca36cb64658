/*
 * Event sink that TrackEventUploadUtil initializes with a TrackConfig, then sends recorded events
 * to.
 */
package com.oplus.feed.base.track;

import android.app.Application;

import java.util.Map;

public interface IRecordManager {

    void init(Application application,TrackConfig config);
    void recordEvent(String category, String eventName, Map<String, Object> map);


}
