/*
 * Exposes FeedbackManager as the @Component-annotated IFeedbackComponent and forwards both calls
 * unchanged; openFeedback returns false when the SDK is not initialised or throws.
 */
package com.oplus.feed.feature.feedback

import android.app.Activity
import com.sylelix.ostitch.annotation.Component
import com.oplus.feed.component.feedback.IFeedbackComponent

/**
 * FeedbackComponent
 */
@Component
class FeedbackComponent: IFeedbackComponent {
    override fun openFeedback(pageContext: Activity): Boolean {
        return FeedbackManager.openFeedback(pageContext)
    }

    override fun initFeedback() {
        FeedbackManager.initSdk()
    }
}
