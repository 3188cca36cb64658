/*
 * A tracking component that keeps the TrackConfig passed to init and hands its region, enabled
 * flag, app id and channel to StatProxy.initTrackSdk. After that, each recordEvent call is passed
 * straight to StatProxy.uploadEvent. It serves as its own IRecordManager.
 */
package com.oplus.feed.track;

import android.app.Application;

import com.sylelix.ostitch.annotation.Component;
import com.oplus.feed.base.log.LogUtils;
import com.oplus.feed.base.track.IRecordManager;
import com.oplus.feed.base.track.TrackConfig;
import com.oplus.feed.component.track.ITrackComponent;

import java.util.Map;

@Component
public class RecordManagerImpl implements ITrackComponent, IRecordManager {
  public TrackConfig config;

  public boolean enabled = true;

  @Override
  public void init(Application application, TrackConfig config) {
    this.config = config;
    LogUtils.logVerbose("RecordManagerImpl", "RecordManagerImpl init ");
    // The SDK reads the upload switch from config.isEnabled().
    StatProxy.initTrackSdk(application, this.config.getRegion(), this.config.isEnabled(), this.config.getAppId(),
      this.config.getChannel());
  }

  @Override
  public void recordEvent(String category, String eventName, Map<String, Object> map) {
    StatProxy.uploadEvent(category, eventName, map);
  }

  @Override
  public IRecordManager getRecordManager() {
    return this;
  }

}
