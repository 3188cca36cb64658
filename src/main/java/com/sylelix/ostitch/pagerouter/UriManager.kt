/*
 * Routes a URI request through jump strategies in queue priority order, stopping at the first
 * whose route returns true.
 */
package com.sylelix.ostitch.pagerouter

import com.sylelix.ostitch.pagerouter.base.JumpStrategy
import com.sylelix.ostitch.pagerouter.stragety.InnerCommonStrategy
import java.util.PriorityQueue

internal object UriManager {
    private val strategies: PriorityQueue<JumpStrategy> = PriorityQueue()

    @JvmStatic
    fun dispatch(request: UriRequest) {
        // Added per call because the queue is cleared after each dispatch.
        strategies.add(InnerCommonStrategy())
        var strategy: JumpStrategy? = null
        // try the strategies in priority order until one handles the request
        while (!strategies.isEmpty()) {
            if ((strategies.poll().also { strategy = it }) != null && strategy!!.route(request)) {
                break
            }
        }
        strategies.clear()
    }
}
