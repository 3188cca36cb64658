/*
 * Test-side stand-in for React Native's native engine (its C++ bridge, JS executor and
 * folly::dynamic maps), which can't load on the JVM.
 */
package com.oplus.feed.testing;

import com.facebook.react.bridge.ReadableNativeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/** Replaces the three JNI import methods; every public getter of ReadableNativeMap then works unchanged. */
@Implements(value = ReadableNativeMap.class, isInAndroidSdk = false)
public class ShadowReadableNativeMap extends ShadowNativeMap {
  @RealObject protected ReadableNativeMap realMap;

  /**
   * Keys and values come from the same LinkedHashMap, so their arrays line up index by index as
   * ReadableNativeMap pairs them.
   */
  @Implementation
  protected String[] importKeys() { return values.keySet().toArray(new String[0]); }

  @Implementation
  protected Object[] importValues() { return values.values().toArray(); }

  /**
   * One type per value, in the same order, so types line up with keys too.
   */
  @Implementation
  protected Object[] importTypes() {
    return values.values().stream().map(Types::of).toArray();
  }

  /** ReadableNativeMap caches the imported keys/values: drop the cache after every write. */
  protected void put(String key, Object value) {
    // put on an existing key replaces the value in place and keeps its original position in the
    // key order.
    values.put(key, value);
    // Each cache is filled from a different import, so all three are dropped; leaving one would
    // serve stale keys, values or types after a write.
    ReflectionHelpers.setField(realMap, "mKeys", null);
    ReflectionHelpers.setField(realMap, "mLocalMap", null);
    ReflectionHelpers.setField(realMap, "mLocalTypeMap", null);
  }
}
