/*
 * Creates and caches one object per component name. getInstance returns the cached object while it
 * is still an instance of the requested class. Otherwise it tries a static method marked Singleton
 * and, failing that, the no-argument constructor through newInstance, and stores any non-null
 * result under the key. The cache is a plain HashMap with no locking.
 */
package com.sylelix.ostitch.component

import com.sylelix.ostitch.annotation.Singleton
import com.sylelix.ostitch.util.LogUtil

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

import kotlin.jvm.JvmStatic

object ComponentInstants {
    private val instanceCache = HashMap<String, Any>()

    // A cached instance is used while the key still names its class; a key registered anew gets a new one.
    @JvmStatic
    fun getInstance(key: String, classzz: Class<*>): Any? = if (classzz.isInstance(instanceCache[key])) {
        instanceCache[key]
    } else {
        // The Singleton getter takes priority. newInstance runs only when that getter is absent,
        // throws or returns null.
        var instance: Any? = invokeSingletonGetter(classzz)
        if (instance == null) {
            LogUtil.warn("ComponentInstants", "The router $key is not contain static Singleton method, and will use Class.newInstance create instance!!!")
            try {
                instance = classzz.newInstance()
            } catch (e: InstantiationException) {
                LogUtil.logException("ComponentInstants", "get", e)
            } catch (e: IllegalAccessException) {
                LogUtil.logException("ComponentInstants", "get", e)
            }
        }
        // A failed creation stores nothing, so the next call tries again. The caller receives
        // null, which OStitchExtensions reports as -2.
        instance?.let { instanceCache[key] = it }
        instance
    }

    private fun invokeSingletonGetter(c: Class<*>): Any? {
        val methods = c.declaredMethods
        for (m in methods) {
            // Only methods declared on this class are searched, not inherited ones. The first
            // static Singleton method found is called with no arguments.
            if (m.isAnnotationPresent(Singleton::class.java) &&
                    m.modifiers and Modifier.STATIC != 0) {
                LogUtil.debug("ComponentInstants", "success for get singleton method")
                try {
                    return m.invoke(null)
                } catch (e: IllegalAccessException) {
                    LogUtil.logException("ComponentInstants", "getSingleton", e)
                    return null
                } catch (e: InvocationTargetException) {
                    LogUtil.logException("ComponentInstants", "getSingleton", e)
                    return null
                }
            }
        }
        return null
    }
}
