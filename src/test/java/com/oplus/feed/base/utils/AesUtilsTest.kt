/*
 * Robolectric tests of how the stored device identity is encrypted and read back. A value is
 * encrypted with AesUtils.encryptAesCfb and saved with SharedPrefUtil.setDuid, and
 * IdentityHelperProxy.getIdentity is expected to return it once the proxy's helper is cleared. A
 * third test checks the consent flag's default and where it is kept.
 */
package com.oplus.feed.base.utils

import com.heytap.cdo.client.OcsTool
import com.oplus.feed.base.track.IdentityHelperProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AesUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun storedDuidRoundTripsThroughAesCfb() {
        val duid = "ab".repeat(32)
        val key = OcsTool.f().d("")
        val stored = AesUtils.encryptAesCfb(duid, key)
        // Two encryptions of the same input must differ, so two ciphertexts can't be compared to
        // test whether their plaintexts are equal.
        assertNotEquals(stored, AesUtils.encryptAesCfb(duid, key))
        SharedPrefUtil.setDuid(app, stored)
        // With the helper cleared, getIdentity is expected to return the stored value as the
        // 64-character original.
        IdentityHelperProxy.helper = null
        assertEquals(duid, IdentityHelperProxy.getIdentity(app))
    }

    @Test
    fun wrongKeyShortKeyAndShortDuidAreNotTaken() {
        val stored = AesUtils.encryptAesCfb("x".repeat(63), OcsTool.getInstance().getKey(""))
        assertNotEquals("x".repeat(63), AesUtils.decryptAesCfb(stored, OcsTool.getInstance().getKey("other")))
        assertNull(AesUtils.decryptAesCfb(stored, "short"))
        SharedPrefUtil.setDuid(app, stored)
        IdentityHelperProxy.helper = null
        // A 63-character value is stored but not accepted as an identity, so getIdentity answers
        // an empty string.
        assertEquals("", IdentityHelperProxy.getIdentity(app))
    }

    @Test
    fun consentFlagDefaultsToFirstAndIsKeptApart() {
        assertTrue(SharedPrefUtil.isFirstStatement(app))
        assertTrue(SharedPrefUtil.setFirstStatement(app, false))
        assertFalse(SharedPrefUtil.isFirstStatement(app))
        // The flag is written, yet no "first_statement" key appears in the getPrefs file, so the
        // flag is kept in another store.
        assertFalse(SharedPrefUtil.getPrefs(app).contains("first_statement"))
    }
}
