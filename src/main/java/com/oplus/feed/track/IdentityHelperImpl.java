/*
 * Supplies device identifiers from StdIDSDK. The SDK is started lazily: each getter calls init on
 * first use, and init sets the initialized flag. getIdentity also encrypts the id with AES-CFB and
 * stores that copy as the duid in shared preferences, but returns the plain id. The component
 * serves as its own IidentityHelper.
 */
package com.oplus.feed.track;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.cdo.client.OcsTool;
import com.sylelix.ostitch.annotation.Component;
import com.oplus.feed.base.track.IidentityHelper;
import com.oplus.feed.base.utils.AesUtils;
import com.oplus.feed.base.utils.SharedPrefUtil;
import com.oplus.feed.component.track.IdentityComponent;
import com.oplus.stdid.bean.StdIDInfo;
import com.oplus.stdid.sdk.StdIDSDK;

import java.util.concurrent.atomic.AtomicBoolean;

@Component
public class IdentityHelperImpl implements IidentityHelper, IdentityComponent {

  public AtomicBoolean initialized = new AtomicBoolean(false);


  @Override
  public String getIdentity(Context context) {
    if (!initialized.get()) {
      init(context);
    }
    String stdId = StdIDSDK.e(context, StdIDInfo.i).a();
    // The key comes from OcsTool. The encrypted copy is stored only when encryption yields a
    // non-empty string, so an empty result leaves the previously stored duid in place.
    String encryptedStdId = AesUtils.encryptAesCfb(stdId, OcsTool.f().d(""));
    if (!TextUtils.isEmpty(encryptedStdId)) {
      SharedPrefUtil.setDuid(context, encryptedStdId);
    }

    return stdId;
  }

  @Override
  public String getIdentityId(Context context) {
    if (!initialized.get()) {
      init(context);
    }


    // Each getter reads a different StdIDInfo constant through a different accessor on the SDK.
    return StdIDSDK.e(context, StdIDInfo.h).c();
  }


  @Override
  public void init(Context context) {
    // The flag is set before the SDK call, so the getters' checks already pass while StdIDSDK.f is
    // still running.
    initialized.set(true);
    StdIDSDK.f(context);
  }

  @Override
  @Deprecated
  public String getLegacyIdentity(Context context) {
    if (!initialized.get()) {
      init(context);
    }

    return StdIDSDK.e(context, StdIDInfo.g).b();
  }

  @Override
  public IidentityHelper getIdentityHelper() {
    return this;
  }
}
