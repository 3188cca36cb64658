/*
 * Dispatches calls to registered components by name. The component class comes from
 * ComponentCollect, and the request then passes through InterceptorManager. createComponent then
 * hands back an instance, while executeAsync looks up a method tagged with Action or KAction by
 * the tag's value and invokes it reflectively. executeAsync runs in a coroutine on GlobalScope, so
 * the caller is never blocked, and its outcome is reported only through the optional callback, as
 * a StitchResponse whose statusCode tells the failure paths apart. invokeAction spreads an
 * argument array into a reflective call with a fixed number of arguments.
 */
package com.sylelix.ostitch.manager

import com.sylelix.ostitch.annotation.Action
import com.sylelix.ostitch.annotation.KAction
import com.sylelix.ostitch.component.ComponentCollect
import com.sylelix.ostitch.component.ComponentInstants
import com.sylelix.ostitch.interceptor.InterceptorManager
import com.sylelix.ostitch.model.ApiRequest
import com.sylelix.ostitch.model.ComponentRequest
import com.sylelix.ostitch.model.StitchCallback
import com.sylelix.ostitch.model.StitchResponse
import com.sylelix.ostitch.util.LogUtil
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * cs之间的通讯方式(该接口只适用ostitch框架内的调用)
 */
internal object StitchManager {
    const val TAG = "StitchManager"

    /**
     * Searches only the methods c declares itself, not inherited ones. An Action method whose
     * value equals actionName is preferred; KAction methods are searched only when no Action
     * method matches. Returns null when nothing matches.
     */
    @JvmStatic
    fun findActionMethod(c: Class<*>?, actionName: String?): Method? {
        // c!! sits outside the try block, so a null class throws NullPointerException to the
        // caller instead of being logged.
        val methods = c!!.declaredMethods
        try {
            for (method in methods) {
                if (method.isAnnotationPresent(Action::class.java)) {
                    val annotation = method.getAnnotation(Action::class.java)
                    if (actionName == annotation?.value) {
                        return method
                    }
                }
            }
            for (method in methods) {
                if (method.isAnnotationPresent(KAction::class.java)) {
                    val annotation = method.getAnnotation(KAction::class.java)
                    if (actionName == annotation?.value) {
                        return method
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while reading annotations is logged and treated as no method found.
            LogUtil.logException(TAG, "getMethodByAction", e)
            return null
        }
        return null
    }

    /**
     * Returns the instance registered under values.componentName, but only if it is an instance of
     * values.componentClass. Returns null when an interceptor stops the request, for example
     * ClassInterceptor for an unknown name.
     */
    fun <T> createComponent(values: ComponentRequest<T>): T? {
        // The lookup happens before the interceptors run; when it yields null, ClassInterceptor
        // intercepts, so the null clazz never reaches the cast below.
        val clazz: Class<*>? = ComponentCollect.findClass(values.componentName)
        // This response is local to the method; any status an interceptor sets on it is discarded,
        // and callers only see null.
        val response: StitchResponse<Any?> = StitchResponse()
        val intercepted: Boolean =
            InterceptorManager.runInterceptors<Any?>(values, response)
        if (intercepted) {
            return null
        }
        // Because T is erased, this cast checks nothing; the real type check is cls.isInstance on
        // the next line.
        val component: T = ComponentInstants.getInstance(values.componentName, clazz as Class<*>) as T
        val cls: Class<T> = values.componentClass
        return if (cls.isInstance(component) && component != null) {
            component
        } else null
    }

    /**
     * Casts a callback of unknown type to the form that expects a StitchResponse, without
     * checking, and delegates to invokeAction.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun invokeMethod(actionMethod: Method, obj: Any?, param: Array<Any>, callback: StitchCallback<*>?): Any? =
        invokeAction(actionMethod, obj, param, callback as StitchCallback<StitchResponse<Any?>>?)

    /**
     * Returns the value of the reflective invoke, or, for more than 5 params, the value of the
     * logging branch, because the when expression is the result. Example: with param = [a, b] and
     * a callback, this calls actionMethod.invoke(obj, a, b, callback), so the method must declare
     * exactly three parameters.
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun <P> invokeAction(
        actionMethod: Method,
        obj: Any?,
        param: Array<Any>,
        callback: StitchCallback<StitchResponse<P>>?
    ): Any? {
        // The callback always goes last, after the params, so action methods must declare it last.
        // Only 0 to 5 params are handled. More than 5 only logs, and the method is never invoked.
        return if (callback != null) {
            when (param.size) {
                0 -> {
                    actionMethod.invoke(obj, callback)
                }

                1 -> {
                    actionMethod.invoke(obj, param[0], callback)
                }

                2 -> {
                    actionMethod.invoke(obj, param[0], param[1], callback)
                }

                3 -> {
                    actionMethod.invoke(obj, param[0], param[1], param[2], callback)
                }

                4 -> {
                    actionMethod.invoke(obj, param[0], param[1], param[2], param[3], callback)
                }

                5 -> {
                    actionMethod.invoke(obj, param[0], param[1], param[2], param[3], param[4], callback)
                }

                else -> {
                    LogUtil.error(TAG, "more than 5 param,please use hashMap instead")
                }
            }
        } else {
            // Without a callback only the array is spread, so the method's parameter count must
            // equal param.size.
            when (param.size) {
                0 -> {
                    actionMethod.invoke(obj)
                }

                1 -> {
                    actionMethod.invoke(obj, param[0])
                }

                2 -> {
                    actionMethod.invoke(obj, param[0], param[1])
                }

                3 -> {
                    actionMethod.invoke(obj, param[0], param[1], param[2])
                }

                4 -> {
                    actionMethod.invoke(obj, param[0], param[1], param[2], param[3])
                }

                5 -> {
                    actionMethod.invoke(obj, param[0], param[1], param[2], param[3], param[4])
                }

                else -> {
                    LogUtil.error(TAG, "more than 5 param,please use hashMap instead")
                }
            }
        }
    }

    /**
     * P is reified so that the result is P check below tests the real type at each call site. The
     * function returns at once, and the work runs in a coroutine on GlobalScope, which is not tied
     * to any lifecycle.
     */
    inline fun <reified P> executeAsync(
        requestValues: ApiRequest,
        useCaseCallback: StitchCallback<StitchResponse<P>>?
    ) {
        GlobalScope.launch {
            // Each call gets a new response. Paths that set no status keep its initial value,
            // which the final check compares with StitchResponse.UNKNOWN.
            val response: StitchResponse<P> = StitchResponse()
            val componentClass = ComponentCollect.findClass(requestValues.componentName)
            // The labelled run block lets each failure path leave with return@execute and still
            // reach the callback delivery after it.
            run execute@{
                // If an interceptor handles the request, the status it set, such as -1 from
                // ClassInterceptor, is delivered unchanged.
                if (!InterceptorManager.runInterceptors(requestValues, response)) {
                    val apiName = requestValues.apiName
                    val actionMethod: Method? = findActionMethod(componentClass, apiName)
                    if (actionMethod == null) {
                        LogUtil.debug(
                            TAG,
                            "actionMethod is null ${requestValues.componentName},action = ${requestValues.apiName}"
                        )
                        // -100 means the component class was found but has no Action or KAction
                        // method named apiName.
                        response.statusCode = -100
                        return@execute
                    }
                    var instance: Any? = null
                    // static actions are invoked without a component instance
                    if ((actionMethod.modifiers and Modifier.STATIC) == 0) {
                        // ClassInterceptor has already ended requests whose class lookup returned
                        // null, so componentClass is expected to be non-null at this point.
                        instance = ComponentInstants.getInstance(requestValues.componentName, componentClass!!)
                        if (instance == null) {
                            // -2 means no instance could be obtained for a non-static action.
                            response.statusCode = -2
                            LogUtil.info(TAG, "instance is null execptoin, return")
                            return@execute
                        }
                    }
                    try {
                        // On the callback path the action's return value is ignored and no status
                        // is set here. The callback is passed into the action, which can then
                        // report its own result.
                        if (useCaseCallback != null) {
                            if (requestValues.args != null) {
                                invokeAction(
                                    actionMethod,
                                    instance,
                                    requestValues.args!!,
                                    useCaseCallback
                                )
                            } else {
                                // When args is null, the callback becomes the only argument, the
                                // same as invokeAction with an empty array.
                                actionMethod.invoke(instance, useCaseCallback)
                            }
                        } else {
                            var result: Any? = null
                            if (requestValues.args != null) {
                                result = invokeAction<P>(
                                    actionMethod,
                                    instance,
                                    requestValues.args!!,
                                    null
                                )
                            } else {
                                result = actionMethod.invoke(instance)
                            }
                            // This check works because P is reified. A result of the wrong type,
                            // or null when P is non-nullable, gives -3. Example: with P = String,
                            // a returned Int sets -3, while a returned "ok" sets data to "ok" and
                            // the status to 0.
                            if (result is P) {
                                response.data = result
                                response.statusCode = 0
                            } else {
                                response.statusCode = -3
                            }
                        }
                    } catch (e: IllegalAccessException) {
                        // -101 means the method was not accessible, -102 means the action itself
                        // threw (the cause is wrapped in InvocationTargetException), and -999
                        // covers anything else, such as a wrong argument count or type from
                        // invoke.
                        response.statusCode = -101
                        LogUtil.logException(TAG, "execute", e)
                    } catch (e: InvocationTargetException) {
                        response.statusCode = -102
                        LogUtil.logException(TAG, "execute", e)
                    } catch (e: Exception) {
                        response.statusCode = -999
                        LogUtil.logException(TAG, "execute", e)
                    }
                }
            }
            // Without a callback the response and its data are dropped, so the call only runs the
            // action and reports nothing.
            if (useCaseCallback != null) {
                // A response that still holds UNKNOWN is not delivered. Whether onResult fires
                // after a successful invoke on the callback path therefore depends on the
                // response's initial status.
                if (response.statusCode != StitchResponse.UNKNOWN) {
                    useCaseCallback.onResult(response)
                }
            }
        }
    }
}
