/*
 * Hands out shared thread pools, coroutine scopes and main-thread posting. Pools come from
 * FeedThreadPoolExecutor.createExecutor by type code and are cached per type and priority, or per
 * name for named single-thread pools, so repeated calls return the same executor. Each pool uses
 * FeedThreadFactory for named, prioritized threads and a FeedLinkedBlockingQueue that can refuse
 * tasks so the pool grows before queuing.
 */
package com.oplus.feed.base.thread

import android.os.Handler
import android.os.Looper
import com.oplus.feed.base.log.LogUtils
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

object ThreadUtil {

    private val mainHandler = Handler(Looper.getMainLooper())

    private val cpuCount = Runtime.getRuntime().availableProcessors()

    @JvmStatic
    fun isMainThread(): Boolean {
        // A thread with no looper gets null here and so counts as off the main thread.
        return Looper.myLooper() == Looper.getMainLooper()
    }
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        // On the main thread the runnable runs at once, before this returns; elsewhere it is
        // posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun ioExecutor(priority: Int = Thread.NORM_PRIORITY): ExecutorService {
        // -4: io pool
        return typedExecutor(-4, priority)
    }

    /**
     * Returns the same cached io pool as ioExecutor() at normal priority, as getExecutor below
     * does.
     */
    @JvmStatic
    fun defaultExecutor(): ExecutorService = ioExecutor()

    @JvmStatic
    fun getExecutor(): ExecutorService = ioExecutor()

    /**
     * A blank or null name gives the single-thread pool shared per priority; a named pool is
     * cached by name alone, so priority only counts on that name's first call.
     */
    @JvmStatic
    @JvmOverloads
    fun obtainExecutor(
        priority: Int = Thread.NORM_PRIORITY,
        name: String? = ""
    ): ExecutorService {
        // -1: single-thread pool
        return if (name.isNullOrBlank()) typedExecutor(
            -1,
            priority
        ) else namedExecutor(name, -1, priority)
    }

    /**
     * 缓存集合, 带优先级的id一致的线程池
     */
    private val typedExecutors: HashMap<Int, MutableMap<Int, ExecutorService>> = HashMap()

    /**
     * The whole lookup runs under the lock on typedExecutors, so two threads asking at once for a
     * new type and priority still get one pool.
     */
    fun typedExecutor(type: Int, priority: Int): ExecutorService {
        synchronized(typedExecutors) {
            val map = typedExecutors[type]
            if (map == null) {
                val newMap = ConcurrentHashMap<Int, ExecutorService>()
                newMap[priority] = FeedThreadPoolExecutor.createExecutor(type, priority)
                typedExecutors[type] = newMap
                return newMap[priority]!!
            }
            var priorExe = map[priority]
            if (priorExe == null) {
                priorExe = FeedThreadPoolExecutor.createExecutor(type, priority)
                map[priority] = priorExe
            }
            return priorExe
        }
    }

    private val namedExecutors: HashMap<String, ExecutorService> = HashMap()

    private fun namedExecutor(
        name: String,
        type: Int,
        priority: Int = Thread.NORM_PRIORITY
    ): ExecutorService {
        synchronized(namedExecutors) {
            var named = namedExecutors[name]
            if (named == null) {
                named = FeedThreadPoolExecutor.createExecutor(type, priority)
                namedExecutors[name] = named
            }
            return named
        }
    }

    /**
     * Numbers threads through the AtomicLong it extends, starting at 0, and takes a pool number
     * from a counter shared by all factories that starts at 2, as in io-pool-2-0.
     */
    class FeedThreadFactory @JvmOverloads constructor(
        name: String,
        private val priority: Int,
        private val isDaemon: Boolean = false
    ) :
        AtomicLong(), ThreadFactory {
        private val namePrefix: String

        companion object {
            private val poolNumber = AtomicInteger(1)
        }

        init {
            namePrefix = "$name-pool-${poolNumber.incrementAndGet()}"
        }

        /**
         * Both narrow the current thread count through toInt.
         */
        override fun toByte(): Byte = toInt().toByte()

        override fun toShort(): Short = toInt().toShort()

        override fun newThread(runnable: Runnable?): Thread {
            var threadName: String = when (runnable) {
                is NamedRunnable -> {
                    namePrefix + "-" + andIncrement + "-" + runnable.name
                }
                else -> {
                    namePrefix + "-" + andIncrement
                }
            }
            val thread: Thread = object : Thread(runnable, threadName) {
                // Any Throwable from the task is logged under the thread name here, so it does not
                // propagate out of run.
                override fun run() {
                    try {
                        super.run()
                    } catch (e: Throwable) {
                        LogUtils.logWarn(threadName, "error:" + e.message)
                    }
                }
            }
            thread.isDaemon = isDaemon
            thread.setUncaughtExceptionHandler { _, e ->
                LogUtils.logWarn(threadName, "error:" + e.message)
            }
            thread.priority = priority
            return thread
        }
    }

    /**
     * With cacheNever the capacity in offer is 0 instead of Int.MAX_VALUE, so the queue refuses
     * tasks while work is already waiting and the pool can grow.
     */
    class FeedLinkedBlockingQueue(cacheNever: Boolean = false) :
        LinkedBlockingQueue<Runnable>() {

        @Volatile
        private var mPool: FeedThreadPoolExecutor? = null
        private var mCapacity: Int = Int.MAX_VALUE
        fun setPool(pool: FeedThreadPoolExecutor?) {
            mPool = pool
        }
        override val size: Int
            get() = taskCount()

        override fun contains(element: Runnable): Boolean {
            return containsTask(element)
        }

        override fun remove(element: Runnable): Boolean {
            return removeTask(element)
        }

        fun containsTask(r: Runnable): Boolean {
            return super.contains(r)
        }

        fun removeTask(r: Runnable): Boolean {
            return super.remove(r)
        }

        fun taskCount(): Int {
            return super.size
        }

        override fun offer(e: Runnable?): Boolean {
            return mPool?.let {
                // Returning false makes ThreadPoolExecutor add a worker instead. With cacheNever,
                // one task waiting and 9 of 17 threads gives 0 < 1 and 9 < 17, so the task is
                // refused; an empty queue still accepts it.
                if (mCapacity < size && it.poolSize < it.maximumPoolSize) {
                    false
                } else super.offer(e)
            } ?: super.offer(e)
        }

        init {
            if (cacheNever) {
                mCapacity = 0
            }
        }
    }

    class FeedThreadPoolExecutor(
        coreSize: Int,
        max: Int,
        keepAlive: Long,
        timeUnit: TimeUnit,
        threadFactory: ThreadFactory,
        private val workQueue: FeedLinkedBlockingQueue,
    ) : ThreadPoolExecutor(coreSize, max, keepAlive, timeUnit, workQueue, threadFactory) {
        /**
         * Counts tasks handed to execute that have not finished; afterExecute takes one off per
         * completed task.
         */
        private val pendingCount = AtomicInteger()

        /**
         * The queue needs this pool to compare its thread count with the maximum in offer.
         */
        init {
            workQueue.setPool(this)
        }

        companion object {
            /**
             * Types: -8 cpu, -4 io, -2 cached, -1 single; any other value is the size of a fixed pool.
             */
            @JvmStatic
            fun createExecutor(type: Int, priority: Int): ExecutorService {
                // With 8 processors: cpu has 9 core and 17 maximum threads, io a fixed 17, single
                // 1, cached 0 growing to 128, and type 3 a fixed 3. A type of 0 or another
                // negative value makes the ThreadPoolExecutor constructor throw
                // IllegalArgumentException.
                return when (type) {
                    -8 -> FeedThreadPoolExecutor(
                        cpuCount + 1,
                        cpuCount * 2 + 1,
                        30,
                        TimeUnit.MILLISECONDS,
                        FeedThreadFactory("cpu", priority),
                        FeedLinkedBlockingQueue(true)
                    )
                    -4 -> FeedThreadPoolExecutor(
                        cpuCount * 2 + 1,
                        cpuCount * 2 + 1,
                        30,
                        TimeUnit.SECONDS,
                        FeedThreadFactory("io", priority),
                        FeedLinkedBlockingQueue()
                    )
                    -1 -> FeedThreadPoolExecutor(
                        1,
                        1,
                        0,
                        TimeUnit.MILLISECONDS,
                        FeedThreadFactory("single", priority),
                        FeedLinkedBlockingQueue()
                    )
                    -2 -> FeedThreadPoolExecutor(
                        0,
                        128,
                        60L,
                        TimeUnit.SECONDS,
                        FeedThreadFactory("cached", priority),
                        FeedLinkedBlockingQueue(true)
                    )
                    else -> FeedThreadPoolExecutor(
                        type,
                        type,
                        0,
                        TimeUnit.MILLISECONDS,
                        FeedThreadFactory("fixed($type)", priority),
                        FeedLinkedBlockingQueue()
                    )
                }
            }
        }

        override fun execute(command: Runnable?) {
            // After shutdown the command is dropped without being counted or rejected.
            if (isShutdown) return
            pendingCount.incrementAndGet()
            try {
                // A rejected command is offered to the queue directly; any other Throwable, such
                // as the NullPointerException for a null command, undoes the count and is
                // swallowed.
                super.execute(command)
            } catch (e: RejectedExecutionException) {
                //忽略执行失败bug
                workQueue.offer(command)
            } catch (t: Throwable) {
                pendingCount.decrementAndGet()
            }
        }

        override fun afterExecute(r: Runnable?, t: Throwable?) {
            pendingCount.decrementAndGet()
            super.afterExecute(r, t)
        }
    }

    /**
     * name is lateinit, so reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    abstract class NamedRunnable : Runnable {
        lateinit var name: String
    }

    /**
     * Built on first use over the normal-priority io pool; the SupervisorJob keeps one failing
     * child from cancelling the others, and uncaught exceptions are only logged.
     */
    val ioScope by lazy {
        CoroutineScope(
            ioExecutor().asCoroutineDispatcher() + SupervisorJob() + object :
                AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    LogUtils.logWarn("IoScope:"+context[CoroutineName].toString(), exception.message)
                }
            })
    }

    /**
     * Runs on the max-priority single-thread pool, sharing its one thread with unnamed
     * obtainExecutor(Thread.MAX_PRIORITY) callers.
     */
    val rnScope by lazy {
        CoroutineScope(
            obtainExecutor(Thread.MAX_PRIORITY).asCoroutineDispatcher() +
                    SupervisorJob() + object :
                AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    LogUtils.logWarn("IoScope:"+context[CoroutineName].toString(), exception.message)
                }
            })
    }
}
