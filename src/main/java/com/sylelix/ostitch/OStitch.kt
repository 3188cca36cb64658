/*
 * Gives static entry points. URI requests go to UriManager for dispatch. A component counts as
 * available when ComponentCollect finds a class for its name. Component requests are built by
 * StitchManager, and its nullable result is returned unchanged.
 */
package com.sylelix.ostitch

import com.sylelix.ostitch.component.ComponentCollect
import com.sylelix.ostitch.manager.StitchManager
import com.sylelix.ostitch.model.ComponentRequest
import com.sylelix.ostitch.pagerouter.UriManager
import com.sylelix.ostitch.pagerouter.UriRequest

object OStitch {
    @JvmStatic
    fun openUri(request: UriRequest) {
        UriManager.dispatch(request)
    }


    // 判断模块是否存在
    @JvmStatic
    fun isComponentAvailable(component: String): Boolean {
        val claz = ComponentCollect.findClass(component)
        return claz != null
    }

    @JvmStatic
    fun <T> dispatch(
        requestValues: ComponentRequest<T>
    ): T? {
        return StitchManager.createComponent(requestValues)
    }

}
