/*
 * Test-side stand-in for React Native's native engine: with no JS instance there is no UI
 * manager, so view events go to a dispatcher that keeps them for the test to read.
 */
package com.oplus.feed.testing;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.BatchEventDispatchedListener;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.EventDispatcherListener;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.RCTModernEventEmitter;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every UIManagerHelper lookup of an event dispatcher returns the same DISPATCHER, whatever the
 * context or tag, so all views' events land in one static EVENTS list. That list lives as long as
 * the class, so tests that read it clear it first.
 */
@Implements(value = UIManagerHelper.class, isInAndroidSdk = false)
public class ShadowUIManagerHelper {
  /** every event dispatched to a view, in order */
  public static final List<Event<?>> EVENTS = new ArrayList<>();

  /**
   * Only dispatchEvent does anything: it appends right away, with no batching, coalescing or
   * delivery to JavaScript, so EVENTS is in dispatch order. Listeners and emitters handed to the
   * other methods are dropped, so none is ever told of a dispatch.
   */
  private static final EventDispatcher DISPATCHER = new EventDispatcher() {
    @Override public void dispatchEvent(Event event) { EVENTS.add(event); }
    @Override public void dispatchAllEvents() {}
    @Override public void addListener(EventDispatcherListener listener) {}
    @Override public void removeListener(EventDispatcherListener listener) {}
    @Override public void addBatchEventDispatchedListener(BatchEventDispatchedListener listener) {}
    @Override public void removeBatchEventDispatchedListener(BatchEventDispatchedListener listener) {}
    @Override public void registerEventEmitter(int uiManagerType, RCTEventEmitter eventEmitter) {}
    @Override public void registerEventEmitter(int uiManagerType, RCTModernEventEmitter eventEmitter) {}
    @Override public void unregisterEventEmitter(int uiManagerType) {}
    @Override public void onCatalystInstanceDestroyed() {}
  };

  /**
   * context and reactTag are ignored; tests tell views apart by each event's viewTag instead.
   */
  @Implementation
  protected static EventDispatcher getEventDispatcherForReactTag(ReactContext context, int reactTag) {
    return DISPATCHER;
  }
}
