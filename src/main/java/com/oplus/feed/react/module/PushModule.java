/*
 * A React Native bridge module that exposes notification and push-message operations to
 * JavaScript. Almost every bridge method forwards to one IOPushProxy, obtained in the constructor,
 * and settles its Promise with the proxy's result. Methods that take ids parse a JSON array string
 * and make one proxy call per element. Notification permission is read with POST_NOTIFICATIONS and
 * requested through the host activity, which must implement PermissionAwareActivity. The
 * permission result is reported as one of three strings. The setting-status query registers a
 * callback on the proxy before asking for the status, and that callback detaches itself when the
 * result arrives.
 */
package com.oplus.feed.react.module;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.sylelix.ostitch.model.ComponentRequest;
import com.oplus.feed.base.opush.INotificationStatusCallback;
import com.oplus.feed.base.opush.IOPushProxy;
import com.oplus.feed.component.opush.IOPushComponent;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushModule extends ReactContextBaseJavaModule {
  /**
   * Result strings that requestPermission resolves with.
   */
  private final String GRANTED = "granted";
  private final String DENIED = "denied";
  private final String NEVER_ASK_AGAIN = "never_ask_again";

  /**
   * Fetched once in the constructor and shared by every bridge method.
   */
  private final IOPushProxy mPushProxy;

  /**
   * Passed along with the permission request; the listener below never compares requestCode
   * against it.
   */
  private final int REQUEST_CODE_NOTIFICATION = 1000;

  public PushModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // The component is looked up by the name "OPushComponent" and must be assignable to
    // IOPushComponent.
    IOPushComponent component = new ComponentRequest.Builder<>("OPushComponent", IOPushComponent.class).build().getComponent();
    // A failed lookup throws NullPointerException here, so the module is never built without a
    // proxy.
    Objects.requireNonNull(component);
    mPushProxy = component.getOPushProxy();
  }

  private static final String ERROR_INVALID_ACTIVITY = "E_INVALID_ACTIVITY";

  /**
   * Both failure cases throw IllegalStateException, which requestPermission catches and turns into
   * an ERROR_INVALID_ACTIVITY rejection.
   */
  private PermissionAwareActivity getPermissionAwareActivity() {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      throw new IllegalStateException(
        "Tried to use permissions API while not attached to an "
          + "Activity.");
    } else if (!(activity instanceof PermissionAwareActivity)) {
      throw new IllegalStateException(
        "Tried to use permissions API but the host Activity doesn't"
          + " implement PermissionAwareActivity.");
    }
    return (PermissionAwareActivity) activity;
  }

  private boolean haveNotificationPermission() {
    return ContextCompat.checkSelfPermission(
      getReactApplicationContext(),
      Manifest.permission.POST_NOTIFICATIONS
    ) == PackageManager.PERMISSION_GRANTED;
  }


  /**
   * Resolves true as soon as the proxy call returns, without reporting any outcome from the proxy.
   */
  @ReactMethod
  public void cancelScheduledNotification(Promise promise) {
    mPushProxy.cancelScheduledNotification(getReactApplicationContext());
    promise.resolve(true);
  }

  @ReactMethod
  public void checkPermission(Promise promise) {
    promise.resolve(haveNotificationPermission());
  }

  /**
   * ids must be a JSON array of objects. Each one is passed to deleteMessage in order. A bad
   * element rejects the promise, but the elements before it have already been handled.
   */
  @ReactMethod
  public void deletePushMessage(String ids, Promise promise) {
    try {
      JSONArray idArray = new JSONArray(ids);
      for (int i = 0; i < idArray.length(); i++) {
        JSONObject item = idArray.getJSONObject(i);
        mPushProxy.deleteMessage(getReactApplicationContext(), item);
      }
      promise.resolve(true);
    } catch (Exception e) {
      // The catch covers Exception, so an exception thrown by deleteMessage itself is also
      // rejected under the "parse json error" code.
      promise.reject("parse json error", e);
    }
  }

  @ReactMethod
  public void getBadge(Promise promise) {
    promise.resolve(mPushProxy.getBadge(getReactApplicationContext()));
  }

  /**
   * Turns the proxy's asynchronous status report into a settled promise. Only
   * getNotificationSettingStatus creates instances, because the constructor is private.
   */
  public static class NotificationStatusCallbackImpl implements INotificationStatusCallback {

    public final IOPushProxy pushProxy;

    public final Promise promise;

    private NotificationStatusCallbackImpl(IOPushProxy proxy, Promise promise) {
      this.pushProxy = proxy;
      this.promise = promise;
    }

    @Override
    public void onResult(int status) {
      // Detaches itself from the proxy before settling the promise.
      pushProxy.setStatusCallback(null);
      // Statuses 0 and 1 resolve with the number itself; any other value, for example 2 or -1,
      // rejects with code "1".
      if (status == 0 || status == 1) {
        promise.resolve(status);
      } else {
        promise.reject("1", "mcs sdk register error");
      }
    }
  }

  @NonNull
  @Override
  public String getName() {
    // The module is registered under its simple class name, "PushModule", which is the name
    // JavaScript uses.
    return this.getClass().getSimpleName();
  }

  /**
   * The callback is registered before requestNotificationSettingStatus() so that a result
   * produced by that call reaches this promise.
   */
  @ReactMethod
  public void getNotificationSettingStatus(Promise promise) {
    mPushProxy.setStatusCallback(new NotificationStatusCallbackImpl(mPushProxy, promise));
    mPushProxy.requestNotificationSettingStatus();
  }


  @ReactMethod
  public void getPushMessages(Promise promise) {
    try {
      JSONArray jsonArray = mPushProxy.getNotificationList();
      // If getNotificationList returns null, toString throws NullPointerException, and the catch
      // below turns that into a rejection.
      promise.resolve(jsonArray.toString());
    } catch (Exception e) {
      promise.reject("parse json error", e);
    }
  }

  /**
   * Same array rules as deletePushMessage, with markMessageAsRead per element.
   */
  @ReactMethod
  public void markPushMessageAsRead(String ids, Promise promise) {
    try {
      JSONArray idArray = new JSONArray(ids);
      for (int i = 0; i < idArray.length(); i++) {
        JSONObject item = idArray.getJSONObject(i);
        mPushProxy.markMessageAsRead(getReactApplicationContext(), item);
      }
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject("parse json error", e);
    }
  }

  @ReactMethod
  public void openNotificationSetting() {
    mPushProxy.openNotificationSetting();
  }

  @ReactMethod
  public void requestPermission(Promise promise) {
    // When the permission is already granted, this resolves GRANTED at once and never touches the
    // activity.
    if (!haveNotificationPermission()) {
      try {
        PermissionAwareActivity permissionAwareActivity = getPermissionAwareActivity();
        permissionAwareActivity.requestPermissions(
          new String[]{Manifest.permission.POST_NOTIFICATIONS},
          REQUEST_CODE_NOTIFICATION,
          new PermissionListener() {
            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
              // An empty grantResults array is treated as not granted. In that case the rationale
              // check decides the answer: true gives DENIED (the permission can be asked for
              // again), and false gives NEVER_ASK_AGAIN.
              if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                promise.resolve(GRANTED);
              else if (getPermissionAwareActivity().shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
                promise.resolve(DENIED);
              else promise.resolve(NEVER_ASK_AGAIN);

              // Returning true tells the host activity that this listener is finished.
              return true;
            }
          }
        );
      } catch (IllegalStateException e) {
        // This only catches a failure to get the activity while making the request; the listener
        // runs later, outside this try block.
        promise.reject(ERROR_INVALID_ACTIVITY, e);
      }
    } else {
      promise.resolve(GRANTED);
    }
  }

  @ReactMethod
  public void showBadge(int badge, Promise promise) {
    // Resolves with whatever value showBadge returns, unchanged.
    promise.resolve(mPushProxy.showBadge(getReactApplicationContext(), badge));
  }


  @ReactMethod
  @Deprecated
  public void showInformTipsNotification(int mode, String headUrl, String title, String content, Promise promise) {
    int result = mPushProxy.showInformTipsNotification(getReactApplicationContext(), mode, headUrl, title, content);

    // A negative result rejects, for example -1. Any result of zero or more resolves with that
    // number, for example 0 resolves 0.
    if (result < 0) {
      promise.reject("1", "have no notification permission");
    } else {
      promise.resolve(result);
    }
  }

  @ReactMethod
  @Deprecated
  public void showLocalNotification(String title, String content, String extra, Promise promise) {
    int result = mPushProxy.showLocalNotification(getReactApplicationContext(), title, content, extra);

    if (result < 0) {
      promise.reject("1", "have no notification permission");
    } else {
      promise.resolve(result);
    }
  }

  @ReactMethod
  public void showScheduledNotification(String title, String content, String extra, float hours, Promise promise) {
    // The proxy takes hours before title, content and extra, which is a different order from this
    // method's parameters.
    int result = mPushProxy.showScheduledNotification(getReactApplicationContext(), hours, title, content, extra);

    if (result < 0) {
      promise.reject("1", "have no notification permission");
    } else {
      promise.resolve(result);
    }
  }

}
