/*
 * Base class for routing strategies, which are ordered by priority and must implement route. A
 * subclass's route is expected to call intercept before doing anything else. intercept chains this
 * strategy's interceptors ahead of the request's own and runs them against a response that carries
 * the request. When an interceptor stops the request, the request's callback is told why.
 */
package com.sylelix.ostitch.pagerouter.base

import com.sylelix.ostitch.interceptor.Interceptor
import com.sylelix.ostitch.interceptor.InterceptorManager
import com.sylelix.ostitch.model.StitchResponse
import com.sylelix.ostitch.pagerouter.UriRequest

abstract class JumpStrategy : Comparator<JumpStrategy>, Comparable<JumpStrategy> {

    /**
     * ordering priority, compared in [compare]
     */
    var priority = 0

    /**
     * interceptors run before the request's own interceptors
     */
    val interceptors: MutableList<Interceptor> = mutableListOf()

    /**
     * Lower priority sorts first. For example, priorities 3 and 1 give 1, so the strategy with
     * priority 3 comes later in ascending order.
     */
    override fun compare(jumpStrategy1: JumpStrategy, jumpStrategy2: JumpStrategy): Int {
        val leftPriority = jumpStrategy1.priority
        val rightPriority = jumpStrategy2.priority
        return if (leftPriority > rightPriority) 1
        else if (leftPriority == rightPriority) 0
        else -1
    }

    override fun compareTo(other: JumpStrategy): Int = compare(this, other)

    abstract fun route(request: UriRequest): Boolean

    fun intercept(request: UriRequest): Boolean {
        val interceptorManager = InterceptorManager()

        // Strategy interceptors are added before the request's, so they run first.
        interceptorManager.addInterceptors(interceptors)
        interceptorManager.addInterceptors(request.interceptors)

        val response = StitchResponse<UriRequest>()
        response.data = request

        val intercepted = interceptorManager.executeInterceptors(request, response)

        if (intercepted) {
            // If an interceptor set a status code on the response, that code is passed to
            // onFailure; otherwise -1001 is reported.
            if (!response.isUnset) {
                request.uriCallBack?.onFailure(request, response.statusCode)
            } else {
                // intercepted without a status code of its own
                request.uriCallBack?.onFailure(request, -1001)
            }
        }

        // True means the request was stopped, and the caller's route returns early.
        return intercepted
    }
}
