/*
 * Mutable holder for the parsed switch and interval values, in milliseconds, all defaulting to
 * zero.
 */
package com.heytap.nearx.cloudconfig.datasource

data class IntervalTimeParams(
    var decentralizedSwitch: Long = 0L,
    var intervalRandom: Long = 0L,
    var maxInterval: Long = 0L,
    var discreteTime1: Long = 0L,
    var discreteTime2: Long = 0L
)
