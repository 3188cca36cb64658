/*
 * Registers OPushComponent with ComponentCollect under its simple class name, so it can later be
 * looked up by component name.
 */
package com.sylelix.ostitch.generated.components

import com.sylelix.ostitch.component.ComponentCollect

object ModuleComponentCollectionfe63e10c25156716bbcb30e2b2e64aba {

    @JvmStatic
    fun registerComponents() {
        ComponentCollect.registerClass(
            "OPushComponent",
            com.oplus.feed.feature.opush.OPushComponent::class.java)
    }
}
