/*
 * Converts the public extension types into the core library's types. Each extension function
 * delegates to a top-level converter: enums map one to one by matching name, and the handler and
 * log hook are wrapped in anonymous adapters. Each `when` lists every constant with no else
 * branch, so a new DnsEnv or DnsLogLevel value fails to compile until it is mapped.
 */
package com.heytap.httpdns.webkit.extension.internal

import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.webkit.extension.util.DnsEnv
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel
import com.heytap.httpdns.webkit.extension.util.HttpRequest
import com.heytap.httpdns.webkit.extension.util.IDnsLogHook
import com.heytap.httpdns.webkit.extension.util.IHttpHandler
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse

import java.io.IOException

internal fun DnsEnv.toApiEnv(): ApiEnv {
    return dnsEnvToApiEnv(this)
}

internal fun IHttpHandler.toRequestHandler(): IRequestHandler {
    return wrapHttpHandler(this)
}

internal fun IDnsLogHook.toLogHook(): Logger.ILogHook {
    return wrapLogHook(this)
}

internal fun DnsLogLevel.toLogLevel(): LogLevel {
    return dnsLogLevelToLogLevel(this)
}

internal fun dnsEnvToApiEnv(env: DnsEnv): ApiEnv {
    return when (env) {
        DnsEnv.RELEASE -> ApiEnv.RELEASE
        DnsEnv.TEST -> ApiEnv.TEST
        DnsEnv.DEV -> ApiEnv.DEV
    }
}

/**
 * Each request is wrapped in HttpRequest and passed to the handler, and the handler's HttpResponse
 * is unwrapped to its IResponse.
 */
internal fun wrapHttpHandler(handler: IHttpHandler): IRequestHandler {
    return object : IRequestHandler {
        /**
         * Declares IOException for Java callers, so errors the handler throws reach the core
         * request path.
         */
        @Throws(IOException::class)
        override fun doRequest(request: IRequest): IResponse {
            return handler.doRequest(HttpRequest(request)).response
        }
    }
}

/**
 * Each level forwards only tag, format and throwable, so the vararg obj values never reach the
 * hook. The hook's Boolean is returned unchanged.
 */
internal fun wrapLogHook(hook: IDnsLogHook): Logger.ILogHook {
    return object : Logger.ILogHook {
        override fun verbose(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
            return hook.logVerbose(tag,format,tr)
        }

        override fun debug(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
            return hook.logDebug(tag,format,tr)
        }

        override fun info(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
            return hook.logInfo(tag,format,tr)
        }

        override fun warning(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
            return hook.logWarning(tag,format,tr)
        }

        override fun error(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
            return hook.logError(tag,format,tr)
        }
    }
}

internal fun dnsLogLevelToLogLevel(level: DnsLogLevel): LogLevel {
    return when (level) {
        DnsLogLevel.LEVEL_VERBOSE -> LogLevel.LEVEL_VERBOSE
        DnsLogLevel.LEVEL_DEBUG -> LogLevel.LEVEL_DEBUG
        DnsLogLevel.LEVEL_INFO -> LogLevel.LEVEL_INFO
        DnsLogLevel.LEVEL_WARNING -> LogLevel.LEVEL_WARNING
        DnsLogLevel.LEVEL_ERROR -> LogLevel.LEVEL_ERROR
        DnsLogLevel.LEVEL_NONE -> LogLevel.LEVEL_NONE
    }
}
