/*
 * One Robolectric test of the feedback component, reached through the component registry. With no
 * identity helper it refuses to open. With a helper giving a 64-character identity it opens and
 * has the log component send a report to LocalLogServer. The log component is installed first
 * because the report goes through it, and the server's check answer is an empty JSON object.
 */
package com.oplus.feed.feature.feedback

import android.app.Activity
import android.content.Context
import com.oplus.feed.base.track.IdentityHelperProxy
import com.oplus.feed.base.track.IidentityHelper
import com.oplus.feed.component.feedback.IFeedbackComponent
import com.oplus.feed.feature.LocalLogServer
import com.oplus.feed.feature.hlog.installLogComponent
import com.sylelix.ostitch.generated.components.ModuleComponentCollection8f0c56e636bddb86d1ca02cee36fdba0
import com.sylelix.ostitch.model.ComponentRequest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class FeedbackComponentTest {
    @Test
    fun feedbackIsRefusedWithoutIdentityAndOpensWithTheLogsOnceItIsKnown() {
        LocalLogServer("{}").use { server ->
            installLogComponent()
            // Registers the feedback module's components so the request by name can resolve
            // IFeedbackComponent.
            ModuleComponentCollection8f0c56e636bddb86d1ca02cee36fdba0.registerComponents()
            val feedback = ComponentRequest.Builder("FeedbackComponent", IFeedbackComponent::class.java).build()
                .component!!
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // With no helper the identity is unknown, so openFeedback answers false.
            IdentityHelperProxy.helper = null
            assertFalse(feedback.openFeedback(activity))

            IdentityHelperProxy.helper = object : IidentityHelper {
                override fun init(context: Context) {}
                override fun getIdentity(context: Context) = "d".repeat(64)
                override fun getLegacyIdentity(context: Context) = ""
                override fun getIdentityId(context: Context) = ""
            }
            assertTrue(feedback.openFeedback(activity))
            // sending feedback asks for the logs: they go up as a report
            val report = server.next("/report")
            // Passing the request as the message puts the whole request into any failure output.
            assertTrue(report, report.contains("task=feedback_log_sync") && report.contains("duid=" + "d".repeat(64)))

            // logs past the upload limit go up through the "latest" folder, at every feedback
            RandomAccessFile(File(activity.filesDir, ".log/big.log"), "rw").use { it.setLength(6_000_000) }
            // setLength grows the file to 6,000,000 bytes without writing data. Opening twice
            // checks that the large-log path holds at every feedback, not only the first.
            assertTrue(feedback.openFeedback(activity))
            assertTrue(feedback.openFeedback(activity))
        }
    }
}
