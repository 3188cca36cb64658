package com.heytap.httpdns.webkit.extension.api

import com.heytap.httpdns.webkit.extension.util.DnsEnv
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel
import com.heytap.httpdns.webkit.extension.util.IDnsLogHook
import com.heytap.httpdns.webkit.extension.util.IHttpHandler
import com.heytap.httpdns.webkit.extension.util.StatConfig

/**
 * Settings of one HTTP-DNS instance, made by [Builder].
 */
class ConfigNearX private constructor(builder: Builder) {
    val logLevel: DnsLogLevel = builder.logLevel
    val logHook: IDnsLogHook? = builder.logHook
    internal val httpHandler: IHttpHandler? = builder.httpHandler
    val encryptParam: Any? = builder.encryptParam
    val apiEnv: DnsEnv = builder.apiEnv
    val heyTapId: String = ""
    val processFlag: String? = null
    val statConfig: StatConfig? = null
    val region: String = "CN"
    val domainFilter: List<String>? = null

    class Builder {
        internal var logLevel = DnsLogLevel.LEVEL_NONE
        internal var logHook: IDnsLogHook? = null
        internal var httpHandler: IHttpHandler? = null
        internal var encryptParam: Any? = null
        internal var apiEnv = DnsEnv.RELEASE

        /** environment */
        fun setApiEnv(env: DnsEnv) = apply { apiEnv = env }

        /** log hook */
        fun setLogHook(hook: IDnsLogHook) = apply { logHook = hook }

        /** log level */
        fun setLogLevel(level: DnsLogLevel) = apply { logLevel = level }

        /** the caller's encryption parameter, kept as given */
        fun setEncryptParam(param: Any?) = apply { encryptParam = param }

        /** request handler */
        internal fun setHttpHandler(handler: IHttpHandler) = apply { httpHandler = handler }

        /** build */
        fun build() = ConfigNearX(this)
    }
}
