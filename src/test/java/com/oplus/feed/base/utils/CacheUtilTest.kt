package com.oplus.feed.base.utils

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CacheUtilTest {
    @get:Rule
    val folder = TemporaryFolder()

    // Writes and their size bookkeeping run on the cache's own thread; two reads queue behind both.
    private fun CacheUtil.settle() = runBlocking { getStringForKt("", null); getStringForKt("", null) }

    @Test
    fun stringIsStoredAndReadBackWithSize() {
        AppUtil.initApplication(RuntimeEnvironment.getApplication())
        val cache = CacheUtil.getInstance()
        cache.putString("news", "hello")
        assertEquals("hello", runBlocking { cache.getStringForKt("news", "none") })
        cache.settle()
        assertEquals(5L, runBlocking { cache.getCacheSize() })
        assertEquals("none", cache.getString("other", "none"))
        assertEquals(true, runBlocking { cache.clear() })
        assertEquals(0L, runBlocking { cache.getCacheSize() })
    }

    @Test
    fun entryExpiresAfterItsSaveTime() {
        val cache = CacheUtil.getInstance(folder.newFolder())
        cache.putString("short", "v", false, 0)
        cache.putString("long", "v", false, 3600)
        cache.settle()
        val second = System.currentTimeMillis() / 1000
        while (System.currentTimeMillis() / 1000 <= second) Thread.sleep(50)
        assertNull(cache.getString("short"))
        assertEquals("v", cache.getString("long"))
        assertEquals(15L, runBlocking { cache.getCacheSize() })
    }

    @Test
    fun countLimitEvictsLeastRecentlyUsed() {
        val cache = CacheUtil.getInstance(folder.newFolder(), Long.MAX_VALUE, 2)
        cache.putString("a", "1"); cache.settle(); Thread.sleep(20)
        cache.putString("b", "2"); cache.settle(); Thread.sleep(20)
        assertEquals("1", cache.getString("a"))
        Thread.sleep(20)
        cache.putString("c", "3"); cache.settle()
        assertEquals("1", cache.getString("a"))
        assertNull(cache.getString("b"))
        assertEquals("3", cache.getString("c"))
        assertEquals(2L, runBlocking { cache.getCacheSize() })
    }
}
