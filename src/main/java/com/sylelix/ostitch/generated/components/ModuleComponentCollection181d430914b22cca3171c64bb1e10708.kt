/*
 * Registers CommonComponent and JumpAppStoreComponent with ComponentCollect, each keyed by its
 * simple class name, which is the kind of name later passed to ComponentCollect.findClass.
 */
package com.sylelix.ostitch.generated.components

import com.sylelix.ostitch.component.ComponentCollect

object ModuleComponentCollection181d430914b22cca3171c64bb1e10708 {

    @JvmStatic
    fun registerComponents() {
        ComponentCollect.registerClass(
            "CommonComponent",
            com.oplus.feed.common.CommonComponent::class.java)
        ComponentCollect.registerClass(
            "JumpAppStoreComponent",
            com.oplus.feed.common.jumper.JumpAppStoreComponent::class.java)
    }
}
