/*
 * Contract for a logging backend that LogUtils initializes, writes leveled messages to, flushes
 * and asks for duration logs.
 */
package com.oplus.feed.base.log

import android.content.Context

interface ILogProxy {
	companion object {
	}

	fun init(context: Context): Boolean

	fun log(level: Byte, tag: String?, msg: String?, showTime: Boolean)

	fun flush(now: Boolean)

	fun logDuration(hours: Long, tag: String?, isReal: Boolean)
}
