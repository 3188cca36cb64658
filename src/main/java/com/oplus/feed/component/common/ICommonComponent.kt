/*
 * Component contract that exposes a shared IUtilsProxy through its single getter.
 */
package com.oplus.feed.component.common

import com.oplus.feed.base.utils.IUtilsProxy
import com.oplus.feed.component.IFeedComponent

interface ICommonComponent : IFeedComponent {
    fun getUtilsProxy(): IUtilsProxy
}
