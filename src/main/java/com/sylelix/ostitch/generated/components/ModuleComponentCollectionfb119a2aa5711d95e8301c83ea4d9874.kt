/*
 * Registers RecordManagerImpl and IdentityHelperImpl with ComponentCollect, each keyed by its
 * simple class name, which is the kind of name later passed to ComponentCollect.findClass.
 */
package com.sylelix.ostitch.generated.components

import com.sylelix.ostitch.component.ComponentCollect

object ModuleComponentCollectionfb119a2aa5711d95e8301c83ea4d9874 {

    @JvmStatic
    fun registerComponents() {
        ComponentCollect.registerClass(
            "RecordManagerImpl",
            com.oplus.feed.track.RecordManagerImpl::class.java)
        ComponentCollect.registerClass(
            "IdentityHelperImpl",
            com.oplus.feed.track.IdentityHelperImpl::class.java)
    }
}
