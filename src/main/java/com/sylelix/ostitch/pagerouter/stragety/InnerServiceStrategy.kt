/*
 * Starts or binds a service for a request. It runs the interceptors, resolves the registered class
 * for request.componentName and builds an Intent carrying the request's bundle. It binds when the
 * request has a ServiceConnection and otherwise only starts the service. The callback gets
 * onResult, -1003 on an exception, or -1002 when no class is registered.
 */
package com.sylelix.ostitch.pagerouter.stragety

import android.content.Intent
import com.sylelix.ostitch.pagerouter.RouterCenter
import com.sylelix.ostitch.pagerouter.UriRequest
import com.sylelix.ostitch.pagerouter.base.JumpStrategy
import com.sylelix.ostitch.pagerouter.model.PostCard
import com.sylelix.ostitch.util.LogUtil

class InnerServiceStrategy : JumpStrategy() {

    companion object {}

    override fun route(request: UriRequest): Boolean {
        val callback = request.uriCallBack

        if (intercept(request)) {
            LogUtil.debug("InnerServiceStrategy", "startUri interceptor")
            return true
        }

        val context = request.context
        val bundle = request.bundle

        val routerMeta = RouterCenter.findRouterMeta(PostCard(request.componentName))
        val routerClass = routerMeta?.clazz

        if (routerClass != null) {
            val intent = Intent(context, routerClass).putExtras(bundle)
            try {
                // With a connection the service is bound, using flags as the bind flags.
                // Otherwise it is only started.
                if (request.serviceConnection != null) {
                    // The request's flags serve here as bind flags, not Intent flags; the boolean
                    // that bindService returns is ignored.
                    context.bindService(intent, request.serviceConnection!!, request.flags)
                } else {
                    context.startService(intent)
                }
                // Success means only that the call returned without throwing.
                callback?.onResult(request)
                return true
            } catch (e: Exception) {
                callback?.onFailure(request, -1003)
                LogUtil.logException("InnerServiceStrategy", "handler", e)
            }
        } else {
            callback?.onFailure(request, -1002)
        }

        return false
    }
}
