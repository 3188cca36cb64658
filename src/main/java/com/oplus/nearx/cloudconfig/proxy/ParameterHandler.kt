/*
 * Each handler applies one service method argument to the EntityQueryParams being built. QueryName
 * and QueryMap add exact-match keywords, QueryLike adds substring extraKeywords, and DefaultValue
 * sets the fallback value. The maps are created on first use and entries with the same key are
 * overwritten, so a later argument wins.
 */
package com.oplus.nearx.cloudconfig.proxy

import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import java.lang.reflect.Method

/**
 * Puts the argument of one service method parameter into the query.
 */
abstract class ParameterHandler<T> {
    abstract fun handle(params: EntityQueryParams, value: T?)

    class DefaultValue<T>(private val method: Method, private val p: Int) : ParameterHandler<T>() {
        override fun handle(params: EntityQueryParams, value: T?) {
            params.defaultValue = value
        }
    }

    class QueryName<T>(private val method: Method, private val p: Int, private val fieldName: String) : ParameterHandler<T>() {
        override fun handle(params: EntityQueryParams, value: T?) {
            // A null argument adds no condition, so the query is not narrowed by that column.
            if (value == null) return
            params.keywords = (params.keywords ?: mutableMapOf()).apply { put(fieldName, value.toString()) }
        }
    }

    class QueryMap<T>(private val method: Method, private val p: Int) : ParameterHandler<T>() {
        override fun handle(params: EntityQueryParams, value: T?) {
            // Anything other than a map, null included, is skipped; keys and values become text
            // through toString.
            val map = value as? Map<*, *> ?: return
            params.keywords = (params.keywords ?: mutableMapOf()).apply { map.forEach { (k, v) -> put(k.toString(), v.toString()) } }
        }
    }

    class QueryLike<T>(private val method: Method, private val p: Int) : ParameterHandler<T>() {
        override fun handle(params: EntityQueryParams, value: T?) {
            val map = value as? Map<*, *> ?: return
            params.extraKeywords = (params.extraKeywords ?: mutableMapOf()).apply { map.forEach { (k, v) -> put(k.toString(), v.toString()) } }
        }
    }
}
