/*
 * Feed component contract whose only method returns an IidentityHelper to callers.
 */
package com.oplus.feed.component.track;

import com.oplus.feed.base.track.IidentityHelper;
import com.oplus.feed.component.IFeedComponent;

/**
 * 设备标识信息组件
 */
public interface IdentityComponent extends IFeedComponent {
    public IidentityHelper getIdentityHelper();
}
