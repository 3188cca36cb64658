/*
 * Test-side stand-in for React Native's native engine (its C++ bridge, JS executor and
 * folly::dynamic maps), which can't load on the JVM.
 */
package com.oplus.feed.testing;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Replaces WritableNativeMap's JNI methods (initHybrid, put*, putNative*, mergeNativeMap). */
@Implements(value = WritableNativeMap.class, isInAndroidSdk = false)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {
  /**
   * No native peer is made; the values map inherited from ShadowNativeMap holds the contents.
   */
  @Implementation protected static HybridData initHybrid() { return null; }

  @Implementation protected void putBoolean(String key, boolean value) { put(key, value); }
  @Implementation protected void putDouble(String key, double value) { put(key, value); }
  @Implementation protected void putInt(String key, int value) { put(key, (double) value); } // JNI stores ints as double
  /**
   * The key stays, with a null value, so it is still listed by importKeys and reads as type Null.
   */
  @Implementation protected void putNull(String key) { put(key, null); }
  @Implementation protected void putString(String key, String value) { put(key, value); }
  /**
   * Nested maps and arrays are kept by reference, so later writes to them show through this map.
   */
  @Implementation protected void putNativeMap(String key, ReadableNativeMap value) { put(key, value); }
  @Implementation protected void putNativeArray(String key, ReadableNativeArray value) { put(key, value); }

  /**
   * Each source entry is copied through put, so this map's caches are dropped too. Keys already
   * present take the source's value and keep their place, and new keys are added after the
   * existing ones in the source's order.
   */
  @Implementation
  protected void mergeNativeMap(ReadableNativeMap source) {
    // Every ReadableNativeMap is shadowed by a ShadowNativeMap subclass in these tests, so its
    // values are read directly.
    ShadowNativeMap other = Shadow.extract(source);
    for (Map.Entry<String, Object> e : other.values.entrySet()) put(e.getKey(), e.getValue());
  }
}
