/*
 * Pools balance events: obtain reuses an event from a lazily created concurrent queue or builds a
 * new one, and recycle clears the event before returning it to that queue.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.common.UploadType
import java.util.concurrent.ConcurrentLinkedQueue

class BalanceEvent {

    companion object {

        private val poolLazy = lazy {
            ConcurrentLinkedQueue<BalanceEvent>()
        }

        private fun getPool() = poolLazy.value

        private fun pollFromPool() = getPool().poll()

        fun obtain() = pollFromPool() ?: BalanceEvent()

        private fun offerToPool(event: BalanceEvent) = getPool().offer(event)
    }

    var inUse: Boolean = false

    var uploadType: Int = UploadType.TIMING.value

    var timingTimestamps: List<Long>? = emptyList()

    var realtimeTimestamps: List<Long>? = emptyList()


    /**
     * 回收利用
     */
    @Synchronized
    fun recycle() {
        inUse = false
        timingTimestamps = null
        realtimeTimestamps = null
        // Once offered back, a later obtain may hand this instance to another caller, so it must
        // not be used after recycle.
        offerToPool(this)
    }


}
