/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served by
 * Maven Central): one shared instance that keeps the collection switch; it records no traces.
 */
package com.google.firebase.perf;

public class FirebasePerformance {
  private static final FirebasePerformance INSTANCE = new FirebasePerformance();

  private volatile boolean collectionEnabled;

  public static FirebasePerformance getInstance() {
    return INSTANCE;
  }

  /**
   * The switch is kept only in memory here; Firebase itself persists this setting across app
   * restarts.
   */
  public void setPerformanceCollectionEnabled(boolean enable) {
    collectionEnabled = enable;
  }
}
