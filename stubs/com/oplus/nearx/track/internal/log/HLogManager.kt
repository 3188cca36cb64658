// Stand-in for the bridge to the HLog logging SDK used by the tracking SDK; that SDK is not part
// of this app, so the bridge reports it unavailable and the tracking code skips it.
package com.oplus.nearx.track.internal.log

class HLogManager private constructor() {

    fun isAvailable(): Boolean = false

    fun init(settings: Any?) {}

    fun setEnable(enable: Boolean) {}

    companion object {
        private val INSTANCE = HLogManager()

        @JvmStatic
        fun getInstance(): HLogManager = INSTANCE
    }
}
