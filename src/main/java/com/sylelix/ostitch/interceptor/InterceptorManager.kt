/*
 * Builds a new chain of interceptors for each request and runs them in order: the built-in class
 * check first, then the request's own interceptors. The run stops at the first interceptor that
 * returns true, and that interceptor's status stays on the shared response.
 */
package com.sylelix.ostitch.interceptor

import com.sylelix.ostitch.model.StitchRequest
import com.sylelix.ostitch.model.StitchResponse

/**
 * jumper调用拦截器，用于定制不同场景下的功能
 */
class InterceptorManager {
    companion object {
        @JvmStatic
        fun <P> runInterceptors(values: StitchRequest, responseValue: StitchResponse<P>): Boolean {
            val instance = InterceptorManager()
            // ClassInterceptor runs first, so an unknown component name is rejected before any
            // interceptor supplied by the caller sees the request.
            instance.addInterceptor(ClassInterceptor())
            instance.addInterceptors(values.interceptors)
            return instance.executeInterceptors(values, responseValue)
        }
    }

    //拦截器集合
    @JvmField
    val interceptors: MutableList<Interceptor> = ArrayList()

    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    fun addInterceptors(list: List<Interceptor>?) {
        // The request's interceptor list must be non-null, because a null list throws
        // NullPointerException here; an empty list adds nothing.
        interceptors.addAll(list!!)
    }

    fun <P> executeInterceptors(
        request: StitchRequest,
        responseValue: StitchResponse<P>
    ): Boolean {
        for (interceptor in interceptors) {
            if (interceptor.intercept(request, responseValue)) {
                return true
            }
        }
        return false
    }
}
