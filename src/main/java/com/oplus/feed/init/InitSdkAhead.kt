/*
 * Looks up the CommonComponent by name and installs its utils proxy in CommonUtils; when no
 * component is registered, a null proxy is passed on.
 */
package com.oplus.feed.init

import android.content.Context
import com.sylelix.ostitch.model.ComponentRequest
import com.oplus.feed.base.utils.CommonUtils
import com.oplus.feed.component.common.ICommonComponent

object InitSdkAhead {
    @JvmStatic
    fun init(context: Context) {
        val request: ComponentRequest<ICommonComponent> =
            ComponentRequest.Builder("CommonComponent", ICommonComponent::class.java)
                .build()
        val utilsProxy = request.component?.getUtilsProxy()
        CommonUtils.setProxy(utilsProxy)
    }
}
