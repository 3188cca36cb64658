/*
 * Turns a list of query results into the caller's return type. The built-in default uses the
 * query's defaultValue when there are no results.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.bean.EntityQueryParams

/**
 * Description : 实体与请求封装结果的转化协议
 */
interface IDataWrapper {

    fun <ResultT, ReturnT> unwrap(queryParams: EntityQueryParams, list: List<ResultT>?): ReturnT?

    companion object {

        val default: IDataWrapper
            get() = DEFAULT

        private val DEFAULT = object : IDataWrapper {
            override fun <ResultT, ReturnT> unwrap(
                    queryParams: EntityQueryParams,
                    list: List<ResultT>?
            ): ReturnT? {
                // A null or empty list falls back to defaultValue, wrapped as a one-item list
                // unless it is already a List. A null default leaves realList null.
                val realList = list?.takeIf { it.isNotEmpty() } ?: wrapAsList(queryParams.defaultValue)
                // Only a return type exactly equal to List gets the whole list. Otherwise the
                // first element is returned, so [a, b] with a String return type gives a. A failed
                // cast gives null.
                return if (List::class.java == queryParams.returnType)
                    realList as? ReturnT
                else
                    realList?.getOrNull(0) as? ReturnT
            }

            private fun wrapAsList(result: Any?): List<*>? {
                return if (result != null) {
                    if (result is List<*>) {
                        result
                    } else {
                        listOf(result)
                    }
                } else null
            }
        }
    }
}
