package com.heytap.common.util

import com.heytap.common.iinterface.IWeight
import java.util.Random

object MathUtils {

    const val RAD_TO_DEG = 57.295784f

    const val DEG_TO_RAD = (Math.PI / 180).toFloat()

    val random = java.util.Random()

    fun <T : IWeight> pickWeighted(items: List<T>?): T? {
        if (items.isNullOrEmpty()) {
            return null
        }
        val itemSize = items.size
        val preSum = Array(itemSize) { IntArray(2) }
        var total = 0
        for (index in 0 until itemSize) {
            // Negative weights count as zero; preSum holds running totals.
            total += max(0, items[index].weight())
            preSum[index][0] = index
            preSum[index][1] = total
        }
        // The pick lies in 0 until total and the first item whose running total exceeds it wins,
        // e.g. weights 2,3 give totals 2,5: picks 0..1 choose the first, 2..4 the second. With no
        // positive weight the first item is returned.
        val pickNum = Random().nextInt(max(1, total))
        for (i in 0 until itemSize) {
            if (pickNum < preSum[i][1]) {
                return items[preSum[i][0]]
            }
        }
        return items[0]
    }

    fun max(a: Int, b: Int): Int {
        return if (a > b) a else b
    }

}
