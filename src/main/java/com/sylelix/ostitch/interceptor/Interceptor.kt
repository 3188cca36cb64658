package com.sylelix.ostitch.interceptor

import com.sylelix.ostitch.model.StitchRequest
import com.sylelix.ostitch.model.StitchResponse

/**
 * jumper调用拦截器，用于定制不同场景下的功能
 */
interface Interceptor {
    /**
     * 拦截器处理函数
     * @return 是否拦截了，如果为true则改jumper的执行流程就结束了
     */
    fun <P> intercept(values: StitchRequest, responseValue: StitchResponse<P>): Boolean
}
