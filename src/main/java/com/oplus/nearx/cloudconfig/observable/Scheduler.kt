/*
 * Decides where a Runnable runs. createWorker gives a new IOWorker, which hands work to the shared
 * fixed thread pool, or a MainWorker that targets the Android main looper. A scheduler built with
 * useMainThread set to true returns its single lazily made MainWorker every time.
 */
package com.oplus.nearx.cloudconfig.observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Scheduler(private val useMainThread: Boolean = false) {
    /**
     * Each Scheduler instance has its own MainWorker, created on the first getMainWorker call and
     * then reused.
     */
    private val mainWorker = lazy { MainWorker() }

    fun createWorker(): Worker {
        return if (useMainThread)
            getMainWorker()
        else
            IOWorker(ioExecutor)
    }

    fun getMainWorker(): MainWorker {
        return mainWorker.value
    }

    interface Worker {
        fun schedule(action: Runnable)
    }


    class IOWorker(private val executor: Executor) : Worker {
        override fun schedule(action: Runnable) {
            executor.execute(action)
        }
    }

    class MainWorker : Worker {
        private val handler: Handler = Handler(Looper.getMainLooper())
        override fun schedule(action: Runnable) {
            // On the main thread the action runs inline, so it has finished when schedule returns.
            // From any other thread it is posted to the main looper and runs later, so the caller
            // cannot assume it has finished.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run()
            } else {
                handler.post { action.run() }
            }
        }
    }

    companion object {

        /**
         * A single pool of five threads is shared by every IO worker and by execute. Further
         * tasks wait in its queue.
         */
        private var ioExecutor: ExecutorService = Executors.newFixedThreadPool(5)
        private val ioScheduler = Scheduler()
        private val mainScheduler = Scheduler(true)

        @JvmStatic
        fun getIoScheduler(): Scheduler {
            return ioScheduler
        }

        fun execute(task: Runnable) {
            ioExecutor.execute(task)
        }

    }
}
