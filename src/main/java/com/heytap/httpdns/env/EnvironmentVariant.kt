package com.heytap.httpdns.env

/**
 * The API environment and region the HTTP-DNS servers are chosen for.
 */
class EnvironmentVariant(val apiEnv: ApiEnv, val region: String) {

    val isRelease: Boolean
        get() = apiEnv == ApiEnv.RELEASE

    val envName: String
        get() = apiEnv.name

    fun isEnabled(): Boolean = region.isNotBlank()

    fun isPrimaryEnv(): Boolean = isRelease

    override fun toString() = "EnvironmentVariant(apiEnv=$apiEnv, region=$region)"
}
