/*
 * A static wrapper around TrackApi, keyed by TrackConstants.appId. initTrackSdk sets the module
 * id, runs the SDK's static init with the region and upload switch, and then initializes the
 * instance for TrackConstants.appId. Any exception during init is logged with its stack trace and
 * swallowed, and uploadEvent later tracks through that same instance.
 */
package com.oplus.feed.track;

import android.app.Application;

import com.oplus.feed.base.log.LogUtils;
import com.oplus.nearx.track.TrackApi;
import com.oplus.nearx.track.internal.utils.AppModuleIdHelper;

import java.util.Arrays;
import java.util.Map;

public class StatProxy {
  /**
   * Always throws, so the class is used only through its static methods.
   */
  public StatProxy() {
    throw new IllegalStateException("Utility class");
  }

  public static void initTrackSdk(Application application, String region, boolean enable, String appId, String channel) {
    try {
      // This uses the constant TrackConstants.appId; the appId parameter only goes into the
      // instance Config below.
      AppModuleIdHelper.setAppModuleId(TrackConstants.appId);

      TrackApi.staticInit(
        application,
        new TrackApi.StaticConfig.Builder(region).enableUpload(enable).build()
      );

      // 67108864 is 64 × 1024 × 1024.
      TrackApi.Config config = new TrackApi.Config.Builder(appId, channel).setMaxCacheSize(67108864L).build();
      TrackApi.getInstance(TrackConstants.appId).init(config);
    } catch (Exception e) {
      LogUtils.logVerbose("StatProxy", "track sdk init failed=" + Arrays.toString(e.getStackTrace()));
    }

  }


  public static void uploadEvent(String category, String eventName, Map<String, Object> map) {
    // The whole event map is logged at verbose level before it is tracked.
    LogUtils.logVerbose("StatProxy", "upload: category=" + category + "  name=" + eventName + "  map=" + map);
    TrackApi.getInstance(TrackConstants.appId).track(category, eventName, map);
  }

}
