/*
 * Joins stat recording and exception handling with the environment flag and a hook that takes a
 * checked config's type, id and version.
 */
package com.oplus.nearx.cloudconfig.api

interface ICloudConfig : StatHandler, ExceptionHandler {
    val isReleaseEnv: Boolean

    fun onConfigChecked(configType: Int, configId: String, version: Int)
}
