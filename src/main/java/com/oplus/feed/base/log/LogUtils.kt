/*
 * Static logging facade that forwards to one pluggable ILogProxy. setLogProxy must run first: it
 * stores the proxy and sets enable from the proxy's init result. It uploads a tracking event when
 * no proxy is given or when init fails. Until then, or after a failed init, every level method and
 * flushLogs returns without output. logDuration alone skips the enable check and needs only a
 * non-null proxy.
 */
package com.oplus.feed.base.log

import android.content.Context
import com.oplus.feed.base.track.TrackEventUploadUtil

object LogUtils {
	@JvmField
	var logProxy: ILogProxy? = null
	@JvmField
	var enable: Boolean = false
	@JvmStatic
	fun setLogProxy(context: Context, logProxy: ILogProxy?) {
		this@LogUtils.logProxy = logProxy
		// A null proxy returns before enable is touched, so an earlier true value stays, but the
		// null proxy still makes later calls no-ops.
		if (logProxy == null) {
			val errMap = hashMapOf<String, Any>(
				"enter_id" to "1", // 1: 启动流程
				"type" to "1", // 1:未配置
			)
			TrackEventUploadUtil.getInstance().uploadEvent("108", "8006", errMap)
			return
		}
		// The proxy is initialized here, once for each setLogProxy call.
		enable = logProxy.init(context)
		if (!enable) {
			val errMap = hashMapOf<String, Any>(
				"enter_id" to "1", // 1: 启动流程
				"type" to "2", // 2:初始化失败
			)
			TrackEventUploadUtil.getInstance().uploadEvent("108", "8006", errMap)
		}
	}

	@JvmStatic
	fun flushLogs(now: Boolean) {
		if (!enable) {
			return
		}
		logProxy?.flush(now);
	}

	// Levels are the proxy's: 1 verbose, 2 debug, 3 info, 4 warn, 5 error.
	@JvmStatic
	fun logDebug(tag: String?, msg: String?) {
		if (!enable) {
			return
		}
		logProxy?.log(2.toByte(), tag, msg, false);
	}

	@JvmStatic
	fun logError(tag: String?, msg: String?) {
		if (!enable) {
			return
		}
		// Error and warn pass showTime=true, while the other levels pass false.
		logProxy?.log(5.toByte(), tag, msg, true);
	}

	@JvmStatic
	fun logWarn(tag: String?, msg: String?) {
		if (!enable) {
			return
		}
		logProxy?.log(4.toByte(), tag, msg, true);
	}

	@JvmStatic
	fun logInfo(tag: String?, msg: String?) {
		if (!enable) {
			return
		}
		logProxy?.log(3.toByte(), tag, msg, false);
	}

	@JvmStatic
	fun logVerbose(tag: String?, msg: String?) {
		if (!enable) {
			return
		}
		logProxy?.log(1.toByte(), tag, msg, false);
	}

	@JvmStatic
	fun logDuration(hours: Long, tag: String?, isReal: Boolean) {
		// No enable check: a proxy whose init failed still receives duration logs.
		logProxy?.logDuration(hours, tag, isReal);
	}
}
