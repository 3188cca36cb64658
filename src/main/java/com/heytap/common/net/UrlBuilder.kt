package com.heytap.common.net

import android.util.Pair
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Collections
import java.util.Comparator

/**
* @description 构建请求URL
*/
class UrlBuilder(url: String) {
    private val path: String = url
    private val params = ArrayList<Pair<String, String>>()

    fun addParam(key: String?, value: String): UrlBuilder {
        // Null or empty keys are dropped without notice; duplicate keys are all kept and emitted.
        if (key != null && key.isNotEmpty()) {
            params.add(Pair(key, value))
        }
        return this
    }

    @Throws(IllegalArgumentException::class)
    fun build(): String {
        if (params.isEmpty()) {
            return path
        }
        Collections.sort(params, PARAMS_COMPARATOR)
        val builder = StringBuilder()
        try {
            for (param in params) {
                if (builder.isNotEmpty()) {
                    builder.append("&")
                }
                // An empty value is written as "key=" with nothing after it; keys themselves are
                // never encoded.
                if (param.second == null || param.second.isEmpty()) {
                    builder.append(param.first).append("=")
                } else {
                    builder.append(param.first).append("=")
                        .append(URLEncoder.encode(param.second, "UTF-8"))
                }
            }
        } catch (e: UnsupportedEncodingException) {
            throw IllegalArgumentException(e.message)
        }
        return appendQuery(path, builder.toString())
    }

    companion object {
        fun create(url: String): UrlBuilder {
            return UrlBuilder(url)
        }

        private fun appendQuery(base: String, query: String): String {
            // A base that already holds "?" is joined with "&" unless it already ends in "&";
            // otherwise the query starts with "?".
            return if (base.contains("?")) {
                if (base.endsWith("&")) {
                    base + query
                } else {
                    base + "&" + query
                }
            } else {
                base + "?" + query
            }
        }

        /**
         * Orders keys by String.compareTo, so uppercase sorts before lowercase ("B" before "a");
         * Collections.sort is stable, so equal keys keep their insertion order.
         */
        private val PARAMS_COMPARATOR: Comparator<Pair<String, String>> =
            Comparator { o1: Pair<String, String>, o2: Pair<String, String> ->
                val key1: String = o1.first
                val key2: String = o2.first
                if (key1 != null) {
                    key1.length
                }
                if (key2 != null) {
                    key2.length
                }
                key1.compareTo(key2)
            }
    }
}
