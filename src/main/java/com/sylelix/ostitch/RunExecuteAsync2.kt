/*
 * Dispatches one API request to a component's action method by reflection and stores the result in
 * a StitchResponse. Interceptors can stop it early. A static action runs without a receiver, and
 * an instance action needs a component instance. Each error path sets a distinct negative code.
 */
package com.sylelix.ostitch

import com.sylelix.ostitch.component.ComponentCollect
import com.sylelix.ostitch.component.ComponentInstants
import com.sylelix.ostitch.interceptor.InterceptorManager
import com.sylelix.ostitch.manager.StitchManager
import com.sylelix.ostitch.model.ApiRequest
import com.sylelix.ostitch.model.StitchCallback
import com.sylelix.ostitch.model.StitchResponse
import com.sylelix.ostitch.util.LogUtil
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier

fun runExecuteAsync2(
    request: ApiRequest,
    callback: StitchCallback<*>?
) {
    val componentClass: Class<*>? = ComponentCollect.findClass(request.componentName)
    // Every step writes its outcome to this one response, which later goes to the callback.
    val response = StitchResponse<Any>()
    // an intercepted request or a missing instance still reaches the callback below
    run execute@{
        //input check
        if (InterceptorManager.runInterceptors(
                request,
                response
            )
        ) {
            // If the interceptors return true, the action is never looked up or run.
            return@execute
        }

        //action
        val actionMethod: Method? =
            StitchManager.findActionMethod(
                componentClass,
                request.apiName
            )
        if (actionMethod == null) {
            LogUtil.debug(
                "StitchManager",
                "actionMethod is null " + request.componentName + ",action = " + request
                    .apiName
            )
            // A missing action method is reported as -100, and no invocation is tried.
            response.statusCode = -100
        } else {
            var componentInstance: Any? = null
            // 如果不是 static 修饰的方法 就一定需要 实例一个 component
            if (Modifier.STATIC and actionMethod.modifiers == 0) {
                // A null receiver is enough for a static action, so an instance is fetched only
                // for instance methods.
                componentInstance = ComponentInstants.getInstance(
                    request.componentName,
                    componentClass!!
                )
                if (componentInstance == null) {
                    response.statusCode = -2
                    LogUtil.info(
                        "StitchManager",
                        "instance is null execptoin, return"
                    )
                    return@execute
                }
            }
            try {
                // if callback is null  push 1/1 call
                if (callback == null) {
                  val res = if (request.args != null) {
                        StitchManager.invokeMethod(actionMethod, componentInstance, request.args!!, null)
                    } else {
                        // No args means a call with the receiver only, and an action that needs
                        // parameters throws and ends as -999.
                        actionMethod.invoke(componentInstance)
                    }
                    // The check fails only for null. For example, a void action yields -3, while a
                    // returned string becomes data with 0.
                    if (res !is Any) {
                        response.statusCode =
                            -3
                    } else {
                        response.data = res
                        response.statusCode =
                            0
                    }
                } else {
                    if (request.args != null) {
                        StitchManager.invokeMethod(actionMethod, componentInstance, request.args!!, callback)
                    } else {
                        // Passing the callback as the sole argument lets the action send its own
                        // result.
                        actionMethod.invoke(componentInstance, callback)
                    }
                }
            } catch (e: IllegalAccessException) {
                response.statusCode =
                    -101
                LogUtil.logException("StitchManager", "execute", e)
            } catch (e: InvocationTargetException) {
                // -102 marks an exception thrown by the action itself, and -101 marks denied
                // reflective access.
                response.statusCode =
                    -102
                LogUtil.logException("StitchManager", "execute", e)
            } catch (e: Exception) {
                response.statusCode =
                    -999
                LogUtil.logException("StitchManager", "execute", e)
            }
        }
    }
    // No code is set after a successful callback-style call, so the callback fires here only when
    // the status already differs from UNKNOWN.
    if (callback != null && response.statusCode != StitchResponse.UNKNOWN) {
        @Suppress("UNCHECKED_CAST")
        (callback as StitchCallback<Any?>).onResult(response)
    }
}
