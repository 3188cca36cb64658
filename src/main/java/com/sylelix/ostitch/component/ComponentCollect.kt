/*
 * Maps component names to classes in a plain HashMap. Registering an existing key replaces its
 * class, and findClass returns null for unknown keys.
 */
package com.sylelix.ostitch.component

import kotlin.jvm.JvmStatic

object ComponentCollect {
    private val classRegistry = HashMap<String, Class<*>>()

    @JvmStatic
    fun findClass(key: String): Class<*>? = classRegistry[key]

    @JvmStatic
    fun registerClass(key: String, classzz: Class<*>) {
        classRegistry[key] = classzz
    }
}
