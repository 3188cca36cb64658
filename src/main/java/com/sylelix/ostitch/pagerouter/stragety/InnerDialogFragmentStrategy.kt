/*
 * Shows a DialogFragment for a request. After the interceptors pass, the registered class for
 * request.componentName is instantiated. It is shown only when the instance is a DialogFragment
 * and the request is a DialogFragmentRequest, which supplies the fragment manager and tag.
 */
package com.sylelix.ostitch.pagerouter.stragety

import androidx.fragment.app.DialogFragment
import com.sylelix.ostitch.pagerouter.DialogFragmentRequest
import com.sylelix.ostitch.pagerouter.RouterCenter
import com.sylelix.ostitch.pagerouter.UriRequest
import com.sylelix.ostitch.pagerouter.base.JumpStrategy
import com.sylelix.ostitch.pagerouter.model.PostCard
import com.sylelix.ostitch.util.LogUtil

class InnerDialogFragmentStrategy : JumpStrategy() {

    companion object {}

    override fun route(request: UriRequest): Boolean {
        val callback = request.uriCallBack

        if (intercept(request)) {
            LogUtil.debug("InnerCommonStrategy", "startUri interceptor")
            return true
        }

        val routerMeta = RouterCenter.findRouterMeta(PostCard(request.componentName))
        val routerClass = routerMeta?.clazz

        if (routerClass != null) {
            try {
                // This needs an accessible no-arg constructor; a failure here is caught below and
                // reported as -1003.
                val fragment = routerClass.newInstance()
                if (fragment is DialogFragment && request is DialogFragmentRequest) {
                    fragment.show(request.fragmentManager, request.fragmentTag)
                    callback?.onResult(request)
                } else {
                    //not support
                    callback?.onFailure(request, -2)
                }
                // Returns true even when the type check failed and -2 was reported.
                return true
            } catch (e: Exception) {
                callback?.onFailure(request, -1003)
                LogUtil.logException("InnerCommonStrategy", "handler", e)
            }
        } else {
            // Unlike the activity strategy, a missing route is reported here without logging.
            callback?.onFailure(request, -1002)
        }

        return false
    }
}
