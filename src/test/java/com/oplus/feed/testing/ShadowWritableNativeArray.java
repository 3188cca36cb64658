/*
 * Test-side stand-in for React Native's native engine (its C++ bridge, JS executor and
 * folly::dynamic maps), which can't load on the JVM.
 */
package com.oplus.feed.testing;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every push goes through ShadowReadableNativeArray.push, so the same list that reads come from is
 * updated and the read caches are dropped.
 */
@Implements(value = WritableNativeArray.class, isInAndroidSdk = false)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {
  /**
   * No native peer is made; the Java-side list holds the contents in its place.
   */
  @Implementation protected static HybridData initHybrid() { return null; }

  @Implementation protected void pushNull() { push(null); }
  @Implementation protected void pushBoolean(boolean value) { push(value); }
  @Implementation protected void pushDouble(double value) { push(value); }
  /**
   * The int is stored as a Double, so Types.of and the getters see the same kind of value as after
   * pushDouble.
   */
  @Implementation protected void pushInt(int value) { push((double) value); }
  @Implementation protected void pushString(String value) { push(value); }
  /**
   * Nested arrays and maps are stored as the objects themselves, not copies, so later writes to
   * them show through.
   */
  @Implementation protected void pushNativeArray(ReadableNativeArray value) { push(value); }
  @Implementation protected void pushNativeMap(ReadableNativeMap value) { push(value); }
}
