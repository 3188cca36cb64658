/*
 * Test-side stand-in for React Native's native engine (its C++ bridge, JS executor and
 * folly::dynamic maps), which can't load on the JVM.
 */
package com.oplus.feed.testing;

import com.facebook.react.bridge.ReadableNativeArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Reads of the array are served from the values list inherited from ShadowNativeArray.
 */
@Implements(value = ReadableNativeArray.class, isInAndroidSdk = false)
public class ShadowReadableNativeArray extends ShadowNativeArray {
  @RealObject protected ReadableNativeArray realArray;

  /**
   * The JNI imports become copies of values, and importTypeArray derives each element's type with
   * Types.of, so both arrays line up by index.
   */
  @Implementation protected Object[] importArray() { return values.toArray(); }

  @Implementation
  protected Object[] importTypeArray() { return values.stream().map(Types::of).toArray(); }

  /**
   * push appends and clears ReadableNativeArray's cached local arrays, so the next getter imports
   * again and sees the new element instead of a stale copy.
   */
  protected void push(Object value) {
    values.add(value);
    ReflectionHelpers.setField(realArray, "mLocalArray", null);
    ReflectionHelpers.setField(realArray, "mLocalTypeArray", null);
  }
}
