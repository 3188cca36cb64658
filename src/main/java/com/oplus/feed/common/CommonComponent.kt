/*
 * Marked @Component, it implements ICommonComponent by returning a new CommonUtilsImpl from every
 * getUtilsProxy call.
 */
package com.oplus.feed.common

import com.sylelix.ostitch.annotation.Component
import com.oplus.feed.base.utils.IUtilsProxy
import com.oplus.feed.component.common.ICommonComponent

/**
 * @Description common component implement
 */
@Component
class CommonComponent : ICommonComponent {

    override fun getUtilsProxy(): IUtilsProxy {
        return CommonUtilsImpl()
    }
}
