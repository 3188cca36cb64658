/*
 * Finds the generic form of a supertype. genericSupertype walks the class hierarchy up to the
 * wanted supertype, and Gson's type resolver then fills in the type variables that type binds.
 */
package com.oplus.nearx.cloudconfig.bean

import com.google.gson.internal.`$Gson$Types`
import java.lang.reflect.Type

internal object Util {
    /**
     * The generic form of supertype as seen from type, e.g. Map<String, Int> for a HashMap<String, Int>.
     */
    fun getSupertype(type: Type, rawType: Class<*>, supertype: Class<*>): Type =
        `$Gson$Types`.resolve(type, rawType, genericSupertype(type, rawType, supertype))

    /**
     * Searches interfaces first, taking a direct match or following an interface that extends
     * toResolve, then walks the superclass chain. For HashMap and Map, HashMap's first interface
     * is Map, so Map<K, V> comes back, and resolve turns it into Map<String, Int>. When no path is
     * found, toResolve itself is returned.
     */
    private fun genericSupertype(context: Type, rawType: Class<*>, toResolve: Class<*>): Type {
        if (toResolve == rawType) return context
        if (toResolve.isInterface) {
            rawType.interfaces.forEachIndexed { i, face ->
                if (face == toResolve) return rawType.genericInterfaces[i]
                if (toResolve.isAssignableFrom(face)) return genericSupertype(rawType.genericInterfaces[i], face, toResolve)
            }
        }
        val parent = rawType.superclass ?: return toResolve
        if (parent == toResolve) return rawType.genericSuperclass
        if (toResolve.isAssignableFrom(parent)) return genericSupertype(rawType.genericSuperclass, parent, toResolve)
        return toResolve
    }
}
