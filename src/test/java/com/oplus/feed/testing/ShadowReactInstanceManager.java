/*
 * Test-side stand-in for React Native's native engine (its C++ bridge, JS executor and
 * folly::dynamic maps), which can't load on the JVM.
 */
package com.oplus.feed.testing;

import com.facebook.react.ReactInstanceManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * No JS engine / bundle on the JVM: the real call starts thread "create_react_context", which dies in
 * JSCExecutorFactory.create -> native code. Make it a no-op: the React context is simply never created.
 */
@Implements(value = ReactInstanceManager.class, isInAndroidSdk = false)
public class ShadowReactInstanceManager {
  /**
   * The body is empty, so no background thread is started and no React context or context-created
   * callback ever comes from this call.
   */
  @Implementation
  protected void createReactContextInBackground() {}
}
