/*
 * Holds one process-wide adapter set by setExceptionAdapter, where a later call replaces it. The
 * result of recordException decides whether the collector waits before passing the crash on.
 */
package com.oplus.nearx.track

import com.oplus.nearx.track.internal.db.ExceptionEntity

/**
 * Receives the crashes TrackExceptionCollector collects.
 */
abstract class ExceptionAdapter {

    abstract fun recordException(entity: ExceptionEntity): Boolean

    companion object {
        @Volatile
        internal var adapter: ExceptionAdapter? = null

        @JvmStatic
        fun setExceptionAdapter(exceptionAdapter: ExceptionAdapter) {
            adapter = exceptionAdapter
        }
    }
}
