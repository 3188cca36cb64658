/*
 * Collects crashes per module behind one default uncaught-exception handler, which getInstance
 * installs when the first collector is made, wrapping the handler already there. On a crash that
 * handler asks every collector, and each passes the crash to the adapter only if its process is
 * set and accepts it. A collector that throws is logged and the others still run. Afterwards the
 * crash always goes on to the previous handler.
 */
package com.oplus.nearx.track

import android.content.Context
import com.oplus.nearx.track.internal.db.ExceptionEntity
import com.oplus.nearx.track.internal.utils.getLogger
import com.oplus.nearx.track.internal.utils.getStackTraceString
import java.util.concurrent.ConcurrentHashMap

/**
 * Collects uncaught exceptions for one module id: a process-wide handler, chained before the one
 * that was installed, hands each exception the module's process accepts to the ExceptionAdapter.
 */
class TrackExceptionCollector private constructor(private val moduleId: Long) {

    @Volatile
    private var process: IExceptionProcess? = null

    fun setExceptionProcess(process: IExceptionProcess) {
        this.process = process
    }

    internal fun collect(thread: Thread, throwable: Throwable): Boolean {
        val exceptionProcess = process ?: return false
        if (!exceptionProcess.filter(thread, throwable)) return false
        val entity = ExceptionEntity(
            moduleId, getStackTraceString(throwable), exceptionProcess.getVersion(), System.currentTimeMillis(),
            thread.name, exceptionProcess.getExtraInfo()?.toString()
        )
        // Without an adapter nothing is stored and false is returned.
        return ExceptionAdapter.adapter?.recordException(entity) ?: false
    }

    private class Handler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            var recorded = false
            collectors.values.forEach {
                try {
                    // collect runs before ||, so every collector is asked even after one has
                    // recorded.
                    recorded = it.collect(t, e) || recorded
                } catch (inner: Throwable) {
                    getLogger().error(TAG, "collect error", inner)
                }
            }
            // The event is stored on the record thread; give it a moment before the process ends.
            if (recorded) Thread.sleep(RECORD_WAIT_MS)
            previous?.uncaughtException(t, e)
        }
    }

    companion object {
        private const val TAG = "TrackExceptionCollector"
        private const val RECORD_WAIT_MS = 500L
        private val collectors = ConcurrentHashMap<Long, TrackExceptionCollector>()

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, moduleId: Long): TrackExceptionCollector {
            // Checked under the lock and collectors are never removed, so the handler is installed
            // only once; e.g. a second module id only adds a collector.
            if (collectors.isEmpty()) {
                Thread.setDefaultUncaughtExceptionHandler(Handler(Thread.getDefaultUncaughtExceptionHandler()))
            }
            return collectors.getOrPut(moduleId) { TrackExceptionCollector(moduleId) }
        }
    }
}
