/*
 * Holds one tracking event: its category, event name and parameter map. TrackEventUploadUtil fills
 * it through the setters while no record manager exists and replays it later through the getters.
 */
package com.oplus.feed.base.bean;

import java.util.Map;

public class TrackDataBean {

    public String category;
    public String eventName;
    /**
     * Kept by reference, so for a queued event this is the caller's own map with the common params
     * already merged in.
     */
    public Map<String, Object> map;

    public String getCategory() {
        return category;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public String toString() {
        return "TrackDataBean{" +
                "categroy='" + category + '\'' +
                ", eventName='" + eventName + '\'' +
                ", map=" + map +
                '}';
    }
}
