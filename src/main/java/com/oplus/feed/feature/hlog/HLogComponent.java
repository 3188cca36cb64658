/*
 * Exposes the shared HLogManager singleton as the log proxy of a component registered through the
 * @Component annotation.
 */
package com.oplus.feed.feature.hlog;

import androidx.annotation.NonNull;

import com.sylelix.ostitch.annotation.Component;
import com.oplus.feed.base.log.ILogProxy;
import com.oplus.feed.component.log.ILogComponent;

@Component
public class HLogComponent implements ILogComponent {

    @NonNull
    @Override
    public ILogProxy getLogProxy() {
        return HLogManager.getInstance();
    }

}
