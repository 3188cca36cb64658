/*
 * Checks that the identity helper makes a 64-character id and stores it in shared preferences in a
 * form that does not contain the id in plain text. It also checks that IdentityHelperProxy, with
 * its cached helper set to null, still returns the same id. The system property stdid.ids is set
 * only around getIdentity and cleared in finally, so it cannot leak into other tests.
 */
package com.oplus.feed.track

import com.oplus.feed.base.track.IdentityHelperProxy
import com.oplus.feed.base.utils.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IdentityHelperImplTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun identityIsStoredEncryptedAndReadBack() {
        System.setProperty("stdid.ids", "true")
        val id = try {
            IdentityHelperImpl().getIdentity(app)
        } finally {
            System.clearProperty("stdid.ids")
        }
        val stored = SharedPrefUtil.getDuid(app)

        assertEquals(64, id.length)
        assertTrue(stored.isNotEmpty())
        assertFalse(stored.contains(id))
        IdentityHelperProxy.helper = null
        assertEquals(id, IdentityHelperProxy.getIdentity(app))
    }
}
