/*
 * Test-side stand-in for React Native's native engine (its C++ bridge, JS executor and
 * folly::dynamic maps), which can't load on the JVM.
 */
package com.oplus.feed.testing;

import com.facebook.react.bridge.NativeMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Root of the Java-backed stand-in for RN's C++ folly::dynamic maps. */
@Implements(value = NativeMap.class, isInAndroidSdk = false)
public class ShadowNativeMap {
  /** values as the JNI layer hands them out: null, Boolean, Double, String, ReadableNativeMap, ReadableNativeArray */
  protected final Map<String, Object> values = new LinkedHashMap<>();

  /**
   * The Java-side values print in insertion order, since the map is a LinkedHashMap, so printing a
   * map needs no native code.
   */
  @Implementation
  @Override
  public String toString() { return values.toString(); }
}
