/*
 * Checks JumperUtils through the app-store component's proxy. A deep link carries the target
 * package and a version in its _app_inf_ query parameter. The tests read the install status and
 * the store intent it starts while packages are installed in Robolectric's package manager.
 */
package com.nearme.jumper.appstore

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import com.oplus.feed.base.utils.JumperUtils
import com.oplus.feed.common.jumper.JumpAppStoreComponent
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JumpAppStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val link = "https://feed.example/a?_app_inf_=" + Uri.encode("{\"alias\":\"com.example.game\",\"ver\":5}")

    private fun install(pkg: String, version: Int) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            versionCode = version
            applicationInfo = ApplicationInfo().apply { packageName = pkg; enabled = true }
        })
    }

    @Before
    fun joinJumper() {
        JumperUtils.setProxy(JumpAppStoreComponent().getJumperUtilProxy())
    }

    @Test
    fun deepLinkStatusFollowsInstallAndVersion() {
        // Status is 1 when the package is missing and 2 when installed version 4 is below the
        // link's 5. It is 3 once version 5 is installed, and 0 when the parameter is not JSON.
        assertEquals(1, JumperUtils.checkAppStatusByUri(app, link))
        install("com.example.game", 4)
        assertEquals(2, JumperUtils.checkAppStatusByUri(app, link))
        install("com.example.game", 5)
        assertEquals(3, JumperUtils.checkAppStatusByUri(app, link))
        assertEquals(0, JumperUtils.checkAppStatusByUri(app, "https://feed.example/a?_app_inf_=notjson"))
    }

    @Test
    fun storeOpensThroughPlayStoreOrInstalledMarket() {
        JumperUtils.jumpByUri(app, link, 0)
        val play = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("market://details?id=com.example.game", play.dataString)
        assertEquals("com.android.vending", play.`package`)

        install("com.heytap.market", 1)
        JumperUtils.jumpByUri(app, link, 0)
        val market = shadowOf(app).nextStartedActivity
        assertEquals("oaps://mk/dt?pkg=com.example.game", market.dataString)
        assertEquals("com.heytap.market", market.`package`)
        // Only the NEW_TASK bit is checked, since the intent may carry other flags too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, market.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
