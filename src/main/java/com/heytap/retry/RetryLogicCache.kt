/*
 * Holds a lazily created, thread-safe map from string keys to weakly referenced RetryLogic
 * instances.
 */
package com.heytap.retry

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

@Deprecated("")
object RetryLogicCache {
val cache: ConcurrentHashMap<String, WeakReference<RetryLogic>> by lazy { ConcurrentHashMap<String, WeakReference<RetryLogic>>() }

}
