/*
 * Tests of the log component as the app installs it. installLogComponent registers the component,
 * asks the registry for HLogComponent's log proxy and hands it to LogUtils. The test then checks
 * three things: the upload the server asks for at init, a line reaching the files folder after a
 * flush, and a duration report that carries that line.
 */
package com.oplus.feed.feature.hlog

import android.app.Application
import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.component.log.ILogComponent
import com.oplus.feed.feature.LocalLogServer
import com.oplus.feed.feature.freshApp
import com.sylelix.ostitch.generated.components.ModuleComponentCollection964363ffdeaa103043240d48d45e9a18
import com.sylelix.ostitch.model.ComponentRequest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Sets the log component up as SdkInit does, with a logger writing to this test's files folder. */
fun installLogComponent(): Application {
    val app = freshApp()
    ModuleComponentCollection964363ffdeaa103043240d48d45e9a18.registerComponents()
    val proxy = ComponentRequest.Builder("HLogComponent", ILogComponent::class.java).build().component!!.getLogProxy()
    // Clearing the manager's logger lets it be built again for this test's application instead of
    // an earlier test's.
    HLogManager.getInstance().delegate.logger = null
    LogUtils.setLogProxy(app, proxy)
    return app
}

@RunWith(RobolectricTestRunner::class)
class HLogComponentTest {
    @Test
    fun logLinesReachAFileAndUploadsCarryThem() {
        // The check answer asks for an upload under traceId 7, and the upload request is expected
        // to echo that traceId back.
        LocalLogServer("""{"traceId":7,"beginTime":0,"endTime":1,"force":1}""").use { server ->
            val app = installLogComponent()
            // the server asked for the logs at init: the upload carries what was written so far
            assertTrue(server.next("/check").contains("appName=Mindy"))
            val upload = server.next("/upload")
            assertTrue(upload, upload.contains("traceId=7") && upload.contains("isReal=true")
                    && upload.contains("HLogManager: check upload"))

            LogUtils.logWarn("Feed", "hello file")
            // flushLogs(true) pushes buffered lines to disk before the folder is listed.
            LogUtils.flushLogs(true)
            val files = File(app.filesDir, ".log").listFiles()!!
            assertTrue(files.any { it.readText().contains("Feed: hello file") })

            LogUtils.logDuration(2, "cold start", true)
            // The cold-start report is expected to include the file line written above.
            val report = server.next("/report")
            assertTrue(report, report.contains("task=cold_start") && report.contains("Feed: hello file"))
        }
    }
}
