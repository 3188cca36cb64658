/*
 * Sorts query pairs by their first string with lexicographic String.compareTo, ignoring the second
 * value. For example ("b","1") sorts after ("a","9"). A null pair fails its !! check and throws.
 */
package com.heytap.httpdns.webkit.extension.util

import android.util.Pair

import java.util.Comparator

internal class UrlBuilder {

    companion object {
        private val paramsComparator =
            Comparator<Pair<String, String>> { p1, p2 ->
                val left = p1!!.first
                val right = p2!!.first
                val len1 = left?.length ?: 0
                val len2 = right?.length ?: 0
                return@Comparator left.compareTo(right)
            }
    }
}
