/*
 * Both environment getters of GlobalConfigHelper always return RELEASE.
 */
package com.oplus.nearx.track.internal.common

/**
 * Server environment the SDK talks to.
 */
enum class TrackEnv {
    RELEASE,
    TEST
}
