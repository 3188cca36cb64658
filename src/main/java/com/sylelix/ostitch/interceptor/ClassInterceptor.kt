/*
 * Checks a stitch request by looking up its component name in ComponentCollect, and ends the
 * interceptor chain when no class comes back.
 */
package com.sylelix.ostitch.interceptor

import com.sylelix.ostitch.component.ComponentCollect
import com.sylelix.ostitch.model.StitchRequest
import com.sylelix.ostitch.model.StitchResponse
import com.sylelix.ostitch.util.LogUtil

/**
 * 用于去检查被调用的类是否存在
 */
class ClassInterceptor : Interceptor {
    companion object {
        private const val TAG = "ClassInterceptor"
    }

    override fun <P> intercept(
        request: StitchRequest,
        responseValue: StitchResponse<P>
    ): Boolean {
        val classzz: Class<*>? = ComponentCollect.findClass(request.componentName)
        if (classzz == null) {
            LogUtil.error(TAG, "execute ${request.componentName} classzz == null")
            // A status of -1 marks a missing class, and returning true makes InterceptorManager
            // stop before any later interceptor runs.
            responseValue.statusCode = -1
            return true
        }
        return false
    }
}
