/*
 * Registers HLogComponent with ComponentCollect under its simple class name, so it can later be
 * looked up by component name.
 */
package com.sylelix.ostitch.generated.components

import com.sylelix.ostitch.component.ComponentCollect

object ModuleComponentCollection964363ffdeaa103043240d48d45e9a18 {

    @JvmStatic
    fun registerComponents() {
        ComponentCollect.registerClass(
            "HLogComponent",
            com.oplus.feed.feature.hlog.HLogComponent::class.java)
    }
}
