/*
 * Test-side stand-in for React Native's native engine (its C++ bridge, JS executor and
 * folly::dynamic maps), which can't load on the JVM.
 */
package com.oplus.feed.testing;

import android.content.Context;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no APK / nativeLibraryDir, so the real SoLoader.init NPEs (ApplicationSoSource(null dir)).
 * Use SoLoader's own test mode instead: a single NoopSoSource, so loadLibrary(...) reports success and loads nothing.
 */
@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {
  /**
   * Only this init(Context, boolean) signature is replaced, and the context and nativeExopackage
   * arguments are ignored.
   */
  @Implementation
  protected static void init(Context context, boolean nativeExopackage) {
    // After test mode is set, loadLibrary calls report success without loading any .so file.
    SoLoader.setInTestMode();
  }
}
