/*
 * Process-wide mutable master switch, on by default, that any caller can change.
 */
package com.heytap.nearx.net.track

object TrackUtil {
    /**
     * 总开关
     */
    var enabled = true

}
