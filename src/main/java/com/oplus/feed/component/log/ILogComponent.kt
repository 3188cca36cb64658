/*
 * Component contract whose one method returns the ILogProxy that callers log through.
 */
package com.oplus.feed.component.log

import com.oplus.feed.base.log.ILogProxy
import com.oplus.feed.component.IFeedComponent

interface ILogComponent: IFeedComponent {
    /**
     * 获取log代理类
     */
    fun getLogProxy(): ILogProxy
}
