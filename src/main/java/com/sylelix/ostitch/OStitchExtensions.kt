/*
 * Runs a named action on a component either in this process or in another app process. execute
 * compares the request tag with the current process name. On a match it runs the interceptors,
 * finds the action method on the registered class and invokes it reflectively, on a shared
 * instance unless the method is static. Otherwise it sends the component and action names to the
 * target's content provider. Both paths fill a StitchResponse, pass it to the optional callback
 * and return it.
 */
package com.sylelix.ostitch

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import androidx.annotation.MainThread

import com.sylelix.ostitch.annotation.CODE_ROUTER_EXECUTE
import com.sylelix.ostitch.annotation.KEY_ACTION_NAME
import com.sylelix.ostitch.annotation.KEY_COMPONENT_NAME
import com.sylelix.ostitch.annotation.RESPONSE_ERROR_CODE
import com.sylelix.ostitch.component.ComponentCollect
import com.sylelix.ostitch.component.ComponentInstants
import com.sylelix.ostitch.interceptor.InterceptorManager
import com.sylelix.ostitch.manager.StitchManager
import com.sylelix.ostitch.model.StitchResponse
import com.sylelix.ostitch.model.extensions.ParcelableRequest
import com.sylelix.ostitch.util.LogUtil

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object OStitchExtensions {
    /**
     * Runs the request directly when the target process is the current one,
     * otherwise routes it through the target's ExtensionsProvider.
     */
    @JvmStatic
    @MainThread
    fun execute(request: ParcelableRequest): StitchResponse<Bundle?> {
        // TextUtils.equals treats two nulls as equal, so a null tag combined with an unknown
        // process name also takes this local path.
        if (TextUtils.equals(request.tag, getCurrentProcessName(request.context))) {
            LogUtil.debug("StitchExtensions", "execute in the same process")
            val clazz = ComponentCollect.findClass(request.componentName)
            val response = StitchResponse<Bundle?>()
            // When runInterceptors returns true the action is not invoked, and the response goes
            // to the callback in whatever state it then holds.
            if (!InterceptorManager.runInterceptors(request, response)) {
                val method = StitchManager.findActionMethod(clazz, request.apiName)
                if (method == null) {
                    LogUtil.debug("StitchManager", "actionMethod is null " + request.componentName + ",action = " + request.apiName)
                    // Local status codes: -100 no method, -2 no instance, -3 non-Bundle result,
                    // -101 access denied, -102 the action threw, -999 any other failure, 0
                    // success.
                    response.statusCode = -100
                } else {
                    // Static actions are invoked without a component instance
                    val isStatic = Modifier.isStatic(method.modifiers)
                    // Non-static actions get their instance from ComponentInstants, which caches
                    // one object per component name.
                    val instance = if (isStatic) null else ComponentInstants.getInstance(request.componentName, clazz!!)
                    if (!isStatic && instance == null) {
                        response.statusCode = -2
                        LogUtil.error("StitchManager", "instance is null execptoin, return")
                    } else {
                        try {
                            val result = if (request.args != null) {
                                // With arguments, invocation goes through
                                // StitchManager.invokeMethod. Without them the method is called
                                // with no parameters, so an action that takes parameters fails
                                // here.
                                StitchManager.invokeMethod(method, instance, request.args!!, null)
                            } else {
                                method.invoke(instance)
                            }
                            // Only a Bundle return value counts as success. A null result, a Unit
                            // result or any other type gives -3.
                            if (result is Bundle) {
                                response.data = result
                                response.statusCode = 0
                            } else {
                                response.statusCode = -3
                            }
                        } catch (e: IllegalAccessException) {
                            response.statusCode = -101
                            LogUtil.logException("StitchManager", "execute", e)
                        } catch (e: InvocationTargetException) {
                            response.statusCode = -102
                            LogUtil.logException("StitchManager", "execute", e)
                        } catch (e: Exception) {
                            response.statusCode = -999
                            LogUtil.logException("StitchManager", "execute", e)
                        }
                    }
                }
            }
            request.callback?.onResult(response)
            return response
        }
        // The names are written into the caller's own bundle, which then travels as the provider
        // call's extras.
        request.bundle.putString(KEY_COMPONENT_NAME, request.componentName)
        request.bundle.putString(KEY_ACTION_NAME, request.apiName)
        var result: Bundle? = null
        try {
            result = request.context.contentResolver.call(Uri.parse("content://" + request.tag + ".ostitch.extensions.ExtensionsProvider"),
                CODE_ROUTER_EXECUTE,
                null,
                request.bundle)
        } catch (e: Exception) {
            LogUtil.logException("StitchExtensions", "execute", e)
        }
        val response = StitchResponse<Bundle?>()
        // A failed or empty call still reaches the callback, with -999.
        result ?: let {
            response.statusCode =  -999
            request.callback?.onResult(response)
            return response
        }
        // Bundle.getInt returns 0 for a missing key, so a reply without the code reads as success.
        response.statusCode =  result.getInt(RESPONSE_ERROR_CODE)
        response.data = result
        request.callback?.onResult(response)
        return response
    }

    /**
     * Runs execute on a GlobalScope coroutine and discards its return value, so the result arrives
     * only through the request callback.
     */
    fun async(request: ParcelableRequest) {
        GlobalScope.launch {
            execute(request)
        }
    }

    @JvmStatic
    fun getCurrentProcessName(context: Context): String? {
        // On API 28 and above the name comes from Application.getProcessName. Older versions scan
        // the running processes for this pid.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else run {
            val pid = android.os.Process.myPid()
            val manager =
                (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)!!
            val processes = manager.runningAppProcesses
            val iterator = processes.iterator()
            var process: ActivityManager.RunningAppProcessInfo
            // Returns null when no running process entry matches this pid.
            do {
                if (!iterator.hasNext()) {
                    return null
                }
                process = iterator.next()
            } while (process.pid != pid)
            process.processName
        }
    }
}
