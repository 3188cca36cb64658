/*
 * Pairs a route key with an optional class name and resolves the class reflectively when asked;
 * equality and hashing use both fields.
 */
package com.sylelix.ostitch.pagerouter.model

import com.sylelix.ostitch.util.LogUtil

data class RouterMeta(val key: String, val className: String?) {

    companion object {
    }

    /**
     * Loads the class again on each access. It yields null when className is null or when loading
     * throws, and the error is logged.
     */
    val clazz: Class<*>?
        get() {
            try {
                return className?.let { Class.forName(it) }
            } catch (e: Throwable) {
                LogUtil.error("RouterMeta", "getClass: $e")
            }
            return null
        }

    override fun toString(): String {
        return "RouterMeta(clazz=$className)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is RouterMeta && key == other.key && className == other.className
    }
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + (className?.hashCode() ?: 0)
        return result
    }
}
