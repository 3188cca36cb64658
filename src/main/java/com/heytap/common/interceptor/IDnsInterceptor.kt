package com.heytap.common.interceptor

/**
 * A step of the lookup chain.
 */
interface IDnsInterceptor : ICommonInterceptor
