/*
 * Component contract that hands out an IJumperUtilProxy through a single getter.
 */
package com.oplus.feed.component.jumper

import com.oplus.feed.base.utils.IJumperUtilProxy
import com.oplus.feed.component.IFeedComponent

interface IJumpAppStoreComponent: IFeedComponent {
    fun getJumperUtilProxy(): IJumperUtilProxy
}
