/*
 * Marked @Component, it implements IJumpAppStoreComponent by returning a new JumpAppStoreImpl, the
 * app-store jump delegate, from each getJumperUtilProxy call.
 */
package com.oplus.feed.common.jumper

import com.sylelix.ostitch.annotation.Component
import com.oplus.feed.base.utils.IJumperUtilProxy
import com.oplus.feed.component.jumper.IJumpAppStoreComponent

/**
 * @Description 应用商店跳转组件
 */
@Component
class JumpAppStoreComponent : IJumpAppStoreComponent {
    override fun getJumperUtilProxy(): IJumperUtilProxy {
        return JumpAppStoreImpl()
    }
}
