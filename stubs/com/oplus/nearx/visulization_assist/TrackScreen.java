// Stand-in for the visualisation-assist library of the tracking SDK: a screen with a name and
// properties for page events.
package com.oplus.nearx.visulization_assist;

public interface TrackScreen {

    String getScreenName();

    TrackSerializable getScreenProperties();
}
