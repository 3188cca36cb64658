/*
 * Test-side stand-in for React Native's native engine (its C++ bridge, JS executor and
 * folly::dynamic maps), which can't load on the JVM.
 */
package com.oplus.feed.testing;

import com.facebook.react.bridge.NativeArray;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric routes NativeArray here; isInAndroidSdk = false because the class comes from React
 * Native, not the Android SDK.
 */
@Implements(value = NativeArray.class, isInAndroidSdk = false)
public class ShadowNativeArray {
  /**
   * values holds the whole content, and the subclasses read it and append to it.
   */
  protected final List<Object> values = new ArrayList<>();

  @Implementation
  @Override
  public String toString() { return values.toString(); }
}
