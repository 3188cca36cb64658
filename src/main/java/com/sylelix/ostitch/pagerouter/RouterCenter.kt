/*
 * Looks up and registers route metadata under a read-write lock. A route name's URI scheme picks
 * the table: routerRegex names are matched against compiled patterns, router names are looked up
 * as exact strings. Lookups share the read lock; register takes the write lock.
 */
package com.sylelix.ostitch.pagerouter

import android.net.Uri
import com.sylelix.ostitch.annotation.pagerouter.Router
import com.sylelix.ostitch.annotation.pagerouter.RouterRegex
import com.sylelix.ostitch.pagerouter.model.PostCard
import com.sylelix.ostitch.pagerouter.model.RouterMeta
import com.sylelix.ostitch.util.LogUtil
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Matcher
import java.util.regex.Pattern

internal object RouterCenter {
    private val lock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    /**
     * Keyed by annotation class; only RouterRegex and Router have tables.
     */
    private val routerMaps: Map<Class<*>, RouterMap>

    @JvmStatic
    fun findRouterMeta(postCard: PostCard): RouterMeta? {
        val readLock: ReentrantReadWriteLock.ReadLock = lock.readLock()
        readLock.lock()
        try {
            return when (Uri.parse(postCard.routerName).scheme) {
                "routerRegex" -> {
                    val routerMapRegex: RouterMap? =
                        routerMaps[RouterRegex::class.java]
                    routerMapRegex?.find(postCard)
                }
                "router" -> {
                    val routerMap: RouterMap? =
                        routerMaps[Router::class.java]
                    routerMap?.find(postCard)
                }
                else -> {
                    LogUtil.error(
                        "RouterCenter", "getPage: router name <"
                                + postCard.routerName + "> mast start router or routerRegex"
                    )
                    null
                }
            }
        } finally {
            readLock.unlock()
        }
    }

    /**
     * A clazz with no table is silently ignored, and a duplicate key replaces the earlier meta.
     */
    fun <T : Annotation?> register(clazz: Class<T>, routerMeta: RouterMeta) {
        val readLock: ReentrantReadWriteLock.ReadLock = lock.readLock()
        var writeLock: ReentrantReadWriteLock.WriteLock

        // Now, lets release every read locks which the thread holds
        var readLockCountNeedReset = 0
        // If the thread already holds the write lock it can reacquire it reentrantly, so its read
        // holds are kept; otherwise they must all be dropped, since the lock cannot upgrade a read
        // hold and writeLock.lock() would wait on this thread's own reads forever.
        if (lock.writeHoldCount == 0) {
            readLockCountNeedReset = lock.readHoldCount
        }
        for (i in 0 until readLockCountNeedReset) {
            readLock.unlock()
        }
        writeLock = lock.writeLock()
        writeLock.lock()
        try {
            run {
                val routerMap: RouterMap? = routerMaps[clazz]
                routerMap?.put(routerMeta.key, routerMeta)
            }
        } finally {
            // re-acquire the read locks released above
            for (i in 0 until readLockCountNeedReset) {
                // Taking reads back before releasing the write lock is a permitted downgrade and
                // restores the caller's hold count.
                readLock.lock()
            }
            writeLock.unlock()
        }
    }

    private abstract class RouterMap {
        val routerMetas: HashMap<String, RouterMeta> = HashMap<String, RouterMeta>()
        abstract fun put(key: String, routerMeta: RouterMeta)
        abstract fun find(postCard: PostCard): RouterMeta?
    }

    private class NormalRouterMap : RouterMap() {
        override fun put(key: String, routerMeta: RouterMeta) {
            routerMetas[key] = routerMeta
        }

        override fun find(postCard: PostCard): RouterMeta? {
            return routerMetas[postCard.routerName]
        }
    }

    private class RegexRouterMap : RouterMap() {
        private val patterns = HashMap<String, Pattern>()
        override fun put(key: String, routerMeta: RouterMeta) {
            routerMetas[key] = routerMeta
            // An invalid key makes Pattern.compile throw; register's finally still releases the
            // locks.
            val pattern: Pattern = Pattern.compile(key)
            patterns[key] = pattern
        }

        override fun find(postCard: PostCard): RouterMeta? {
            // HashMap order is unspecified, so if several patterns match, which one wins is not
            // defined; matches() requires the whole name to match.
            for ((router, pattern) in patterns) {
                val matcher: Matcher = pattern.matcher(postCard.routerName)
                if (matcher.matches()) {
                    return routerMetas[router]
                }
            }
            return null
        }
    }

    init {
        routerMaps = mapOf<Class<*>, RouterMap>(
            RouterRegex::class.java to RegexRouterMap(),
            Router::class.java to NormalRouterMap()
        )
    }
}
