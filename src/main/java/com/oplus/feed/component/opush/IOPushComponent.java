/*
 * Feed component contract whose one method returns an IOPushProxy.
 */
package com.oplus.feed.component.opush;

import com.oplus.feed.base.opush.IOPushProxy;
import com.oplus.feed.component.IFeedComponent;

public interface IOPushComponent extends IFeedComponent {
    IOPushProxy getOPushProxy();
}
