/*
 * Names three server environments; only RELEASE counts as release, so TEST and DEV both report
 * isDebug true.
 */
package com.oplus.nearx.cloudconfig

/**
 * The config server environment of a controller.
 */
enum class Env {
    RELEASE, TEST, DEV;

    fun isRelease(): Boolean = this == RELEASE

    fun isDebug(): Boolean = !isRelease()

    /**
     * The check-update URL of the environment. None is part of this project (blank); a
     * controller is pointed at a server through the Builder's area host.
     */
    fun host(): String = ""
}
