/*
 * Declares the identifier getters; the local and std ids may be null, the client id may not.
 */
package com.oplus.nearx.track.internal.common.content

import com.oplus.nearx.track.StdId

/**
 * Device and build ids the SDK puts into event heads.
 */
interface ApkBuildInfo {

    fun getLocalId(): String?

    fun getClientId(): String

    fun getStdId(): StdId?

    fun getOrBuildStdId(): StdId?
}
