/*
 * Keeps one implementation per interface class in a concurrent map: registering a class again
 * replaces the earlier implementation, and looking up an unregistered class gives null.
 */
package com.oplus.nearx.cloudconfig

import java.util.concurrent.ConcurrentHashMap

/**
 * The services a controller was built with, one implementation per interface.
 */
class NearXServiceManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T> registerService(clazz: Class<T>, implementation: T) {
        // A null implementation can't be stored, because the cast to Any throws on null.
        services[clazz] = implementation as Any
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(clazz: Class<T>): T? = services[clazz] as T?
}
