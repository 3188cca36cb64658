/*
 * Test-side stand-in for React Native's native engine (its C++ bridge, JS executor and
 * folly::dynamic maps), which can't load on the JVM.
 */
package com.oplus.feed.testing;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

/** ReadableType of a value as the JNI layer would report it. */
final class Types {
  private Types() {}

  /**
   * Integer, Long and Double all report Number, like the Doubles the writable shadows store for
   * ints.
   */
  static ReadableType of(Object v) {
    if (v == null) return ReadableType.Null;
    if (v instanceof Boolean) return ReadableType.Boolean;
    if (v instanceof Number) return ReadableType.Number;
    if (v instanceof String) return ReadableType.String;
    if (v instanceof ReadableMap) return ReadableType.Map;
    if (v instanceof ReadableArray) return ReadableType.Array;
    // Any other object, for example a plain List or Map, throws, so a test that stores one fails
    // at the next type lookup.
    throw new IllegalArgumentException("unsupported value " + v.getClass());
  }
}
