/*
 * Lets JavaScript check for and open a feedback screen provided by the OStitch component named
 * FeedbackComponent. isModuleEnable reports availability without needing an activity. openFeedback
 * needs a live current activity; it builds a request typed to IFeedbackComponent and resolves with
 * whatever that component's openFeedback returns. It rejects with Feedback1 when no component is
 * obtained and with Feedback2 when no usable activity exists.
 */
package com.oplus.feed.react.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.sylelix.ostitch.OStitch
import com.sylelix.ostitch.model.ComponentRequest
import com.oplus.feed.base.utils.ActivityUtil
import com.oplus.feed.component.feedback.IFeedbackComponent

/**
 * # FeedbackModule
 *
 * @description 桥接意见反馈功能
 */
class FeedbackModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    companion object {
        private const val FEEDBACK = "Feedback"
        const val FEEDBACK_ERROR_COMPONENT_DISABLE =
            "${FEEDBACK}1"
        const val FEEDBACK_ERROR_ACTIVITY_DISABLE =
            "${FEEDBACK}2"
    }

    override fun getName(): String {
        return javaClass.simpleName
    }

    override fun getConstants(): Map<String, Any> = mapOf(
        "FEEDBACK_ERROR_COMPONENT_DISABLE" to FEEDBACK_ERROR_COMPONENT_DISABLE,
        "FEEDBACK_ERROR_ACTIVITY_DISABLE" to FEEDBACK_ERROR_ACTIVITY_DISABLE,
    )

    @ReactMethod
    fun isModuleEnable(promise: Promise) {
        // Only checks availability and does not build the component, so a true result here does
        // not guarantee that openFeedback will get one.
        promise.resolve(OStitch.isComponentAvailable("FeedbackComponent"))
    }

    @ReactMethod
    fun openFeedback(promise: Promise) {
        val activity = currentActivity
        if (activity != null && ActivityUtil.isActivityAlive(activity)) {
            // 用对应的组件
            val componentRequest =
                ComponentRequest.Builder(
                    "FeedbackComponent",
                    IFeedbackComponent::class.java
                ).build()
            // The activity check comes first, so a missing activity rejects with Feedback2 even
            // when the component is also unavailable.
            val feedbackComponent = componentRequest.component
            if (feedbackComponent == null) {
                promise.reject(
                    FEEDBACK_ERROR_COMPONENT_DISABLE,
                    "openFeedback failed case component is null"
                )
            } else {
                promise.resolve(feedbackComponent.openFeedback(activity))
            }
        } else {
            promise.reject(
                FEEDBACK_ERROR_ACTIVITY_DISABLE,
                "openFeedback failed case"
            )
        }
    }
}
