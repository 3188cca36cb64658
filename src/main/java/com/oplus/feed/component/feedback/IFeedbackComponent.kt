package com.oplus.feed.component.feedback

import android.app.Activity
import com.oplus.feed.component.IFeedComponent

/**
 * feedback component provider
 */
interface IFeedbackComponent: IFeedComponent {
    /**
     * open feedback
     */
    fun openFeedback(pageContext: Activity): Boolean

    /**
     * init feedback
     */
    fun initFeedback()
}
