/*
 * Component entry that gives out the push proxy by returning the lazily created OPushManager
 * singleton, so every caller shares one instance.
 */
package com.oplus.feed.feature.opush;

import com.sylelix.ostitch.annotation.Component;
import com.oplus.feed.base.opush.IOPushProxy;
import com.oplus.feed.component.opush.IOPushComponent;

/**
 * Hands out the one OPushManager.
 */
@Component
public class OPushComponent implements IOPushComponent {

    @Override
    public IOPushProxy getOPushProxy() {
        return OPushManager.getInstance();
    }
}
