/*
 * Robolectric tests of CacheUtil as a key-value cache on disk. Strings and drawables are written
 * on the cache's own thread, read back, expired by a save time in seconds, evicted by a count
 * limit, and measured in bytes. Because writes run asynchronously, tests call settle before
 * checking sizes or eviction, so that the reads queue behind pending writes. Each test after the
 * first gets its own TemporaryFolder, so the caches don't share files.
 */
package com.oplus.feed.base.utils

import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import java.io.File
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
        // Size is counted in bytes of stored content, and "hello" is five bytes.
        assertEquals(5L, runBlocking { cache.getCacheSize() })
        assertEquals("none", cache.getString("other", "none"))
        assertEquals(true, runBlocking { cache.clear() })
        // clear empties the cache and brings the counted size back to zero.
        assertEquals(0L, runBlocking { cache.getCacheSize() })
    }

    @Test
    fun entryExpiresAfterItsSaveTime() {
        val cache = CacheUtil.getInstance(folder.newFolder())
        // With a save time of 0 seconds, "short" expires once the clock leaves the second it was
        // written in, while "long" keeps 3600 seconds.
        cache.putString("short", "v", false, 0)
        cache.putString("long", "v", false, 3600)
        cache.settle()
        val second = System.currentTimeMillis() / 1000
        // Spin until the wall clock reaches the next whole second, because expiry is judged in
        // whole seconds and an earlier read could still see "short".
        while (System.currentTimeMillis() / 1000 <= second) Thread.sleep(50)
        assertNull(cache.getString("short"))
        assertEquals("v", cache.getString("long"))
        // The expected 15 bytes are more than the one-character value, because an entry with an
        // expiry stores a header along with its value.
        assertEquals(15L, runBlocking { cache.getCacheSize() })
    }

    @Test
    fun readQueuedBehindASlowWriteSeesIt() {
        val cache = CacheUtil.getInstance(folder.newFolder())
        // draw sleeps 300 ms, so the put is still rendering the drawable when the read is queued.
        // A non-null result shows that the read waited for the write.
        val slow = object : ColorDrawable(Color.RED) {
            override fun getIntrinsicWidth() = 2
            override fun getIntrinsicHeight() = 2
            override fun draw(canvas: Canvas) { Thread.sleep(300); super.draw(canvas) }
        }
        cache.putDrawable("icon", slow)
        assertNotNull(runBlocking { cache.getDrawableForKt("icon", null) })
    }

    @Test
    fun appendUnderAnExpiryKeepsOneHeaderInAnyLocale() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.forLanguageTag("ar-EG")) // formats numbers with Arabic-Indic digits
        try {
            val cache = CacheUtil.getInstance(folder.newFolder())
            cache.putString("log", "a", false, 3600)
            cache.putString("log", "b", true, 3600)
            cache.settle()
            // Reading back exactly "ab" shows that the append under the same 3600 s expiry left a
            // single header, whatever digits the locale uses for numbers.
            assertEquals("ab", cache.getString("log"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun clearDirDeletesTheFolderItself() {
        val dir = folder.newFolder("cache")
        File(dir, "img").mkdir()
        File(dir, "img/a.png").writeText("a")
        val context = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            // The override points getCacheDir at the temporary folder, so clearDir deletes that
            // folder and not the real cache. The cache instance itself lives in a separate folder.
            override fun getCacheDir() = dir
        }
        assertEquals(true, runBlocking { CacheUtil.getInstance(folder.newFolder()).clearDir(context) })
        assertFalse(dir.exists())
    }

    @Test
    fun countLimitEvictsLeastRecentlyUsed() {
        // No byte limit, but at most two entries.
        val cache = CacheUtil.getInstance(folder.newFolder(), Long.MAX_VALUE, 2)
        // The 20 ms sleeps give each step its own access time, so the least-recently-used order
        // has no ties.
        cache.putString("a", "1"); cache.settle(); Thread.sleep(20)
        cache.putString("b", "2"); cache.settle(); Thread.sleep(20)
        // Reading "a" renews its use time, which leaves "b" as the least recently used when "c"
        // makes a third entry.
        assertEquals("1", cache.getString("a"))
        Thread.sleep(20)
        cache.putString("c", "3"); cache.settle()
        assertEquals("1", cache.getString("a"))
        assertNull(cache.getString("b"))
        assertEquals("3", cache.getString("c"))
        // Two one-byte values remain, hence 2 bytes.
        assertEquals(2L, runBlocking { cache.getCacheSize() })
    }
}
