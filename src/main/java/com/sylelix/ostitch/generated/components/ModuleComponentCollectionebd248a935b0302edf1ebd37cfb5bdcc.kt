/*
 * Registers FeedWebViewComponent with ComponentCollect under its simple class name, so it can
 * later be looked up by component name.
 */
package com.sylelix.ostitch.generated.components

import com.sylelix.ostitch.component.ComponentCollect

object ModuleComponentCollectionebd248a935b0302edf1ebd37cfb5bdcc {

    @JvmStatic
    fun registerComponents() {
        ComponentCollect.registerClass(
            "FeedWebViewComponent",
            com.oplus.feed.webview.FeedWebViewComponent::class.java)
    }
}
