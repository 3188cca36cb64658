/*
 * Opens an activity for a request. It runs the interceptors, looks up the RouterMeta registered
 * for request.componentName, then builds an Intent from the bundle, flags and data. The activity
 * is started for a result from an Activity context and started plainly otherwise. The callback
 * gets onResult on success, -1003 if starting throws, or -1002 if no class is registered.
 */
package com.sylelix.ostitch.pagerouter.stragety

import android.app.Activity
import android.content.Intent
import com.sylelix.ostitch.pagerouter.RouterCenter
import com.sylelix.ostitch.pagerouter.UriRequest
import com.sylelix.ostitch.pagerouter.base.JumpStrategy
import com.sylelix.ostitch.pagerouter.model.PostCard
import com.sylelix.ostitch.util.LogUtil

class InnerCommonStrategy : JumpStrategy() {

    companion object {}

    override fun route(request: UriRequest): Boolean {
        val callback = request.uriCallBack

        // An intercepted request counts as handled; intercept has already reported the failure to
        // the callback.
        if (intercept(request)) {
            LogUtil.debug("InnerCommonStrategy", "startUri interceptor")
            return true
        }

        val context = request.context
        val bundle = request.bundle

        val routerMeta = RouterCenter.findRouterMeta(PostCard(request.componentName))
        val routerClass = routerMeta?.clazz

        if (routerClass != null) {
            val intent = Intent(context, routerClass).putExtras(bundle)

            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                // This changes request.flags itself, so the added flag stays on the request after
                // this call.
                request.flags = request.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            }

            intent.addFlags(request.flags)
            // Passing a null type leaves the intent with only the request's data URI.
            intent.setDataAndType(request.data, null)

            try {
                if (context is Activity) {
                    //support activity result
                    context.startActivityForResult(intent, request.requestCode, request.options?.toBundle())
                    // An enterAnim of 0 keeps the default transition; otherwise the override is
                    // applied right after the start call.
                    if (request.enterAnim != 0) {
                        context.overridePendingTransition(request.enterAnim, request.exitAnim)
                    }
                } else {
                    context.startActivity(intent)
                }
                callback?.onResult(request)
                return true
            } catch (e: Exception) {
                callback?.onFailure(request, -1003)
                LogUtil.logException("InnerCommonStrategy", "handler", e)
            }
        } else {
            LogUtil.error("InnerCommonStrategy", "handler no router ${request.componentName},may not kapt module")
            callback?.onFailure(request, -1002)
        }

        // Reached when the class was missing or the start threw, after the callback has been
        // notified.
        return false
    }
}
