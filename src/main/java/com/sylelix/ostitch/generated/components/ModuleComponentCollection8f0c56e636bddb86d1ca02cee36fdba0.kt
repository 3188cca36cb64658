/*
 * Registers FeedbackComponent with ComponentCollect under its simple class name, so it can later
 * be looked up by component name.
 */
package com.sylelix.ostitch.generated.components

import com.sylelix.ostitch.component.ComponentCollect

object ModuleComponentCollection8f0c56e636bddb86d1ca02cee36fdba0 {

    @JvmStatic
    fun registerComponents() {
        ComponentCollect.registerClass(
            "FeedbackComponent",
            com.oplus.feed.feature.feedback.FeedbackComponent::class.java)
    }
}
