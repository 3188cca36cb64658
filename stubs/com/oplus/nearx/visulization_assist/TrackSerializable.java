// Stand-in for the visualisation-assist library of the tracking SDK: marks a type whose fields are
// sent as event properties.
package com.oplus.nearx.visulization_assist;

public interface TrackSerializable {
}
