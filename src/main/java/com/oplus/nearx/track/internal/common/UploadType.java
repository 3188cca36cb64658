/*
 * Maps each upload mode to a stored int; a TrackBean starts at TIMING and counts as real-time only
 * at 2.
 */
package com.oplus.nearx.track.internal.common;

/**
 * How an event is uploaded: in timed batches, at once, or in a hashed time window.
 */
public enum UploadType {
    TIMING(1),
    REALTIME(2),
    HASH(3);

    private final int value;

    UploadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
