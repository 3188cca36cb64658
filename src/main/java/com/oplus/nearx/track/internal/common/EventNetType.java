/*
 * Maps each network choice to its stored int, 1 or 2; TrackBean falls back to NET_TYPE_ALL_NET
 * when no value matches.
 */
package com.oplus.nearx.track.internal.common;

/**
 * Network an event may be uploaded on: any network, or Wi-Fi only.
 */
public enum EventNetType {
    NET_TYPE_ALL_NET(1),
    NET_TYPE_WIFI(2);

    private final int value;

    EventNetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
