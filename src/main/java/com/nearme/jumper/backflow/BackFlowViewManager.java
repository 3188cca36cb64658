/*
 * Shows and hides the floating view on an activity's decor view, with both actions running through
 * a main-looper handler. Each message carries the activity in a WeakReference, and the handler
 * drops it once the activity is null, finishing or destroyed, so a queued message does not keep
 * the activity alive. Attaching moves the single floatView from any previous parent onto the new
 * decor view and notifies the stat callback. Detaching removes the view only if it still belongs
 * to that decor view. The static accessors expose fields to callbacks from the float.
 */
package com.nearme.jumper.backflow;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.lang.ref.WeakReference;

/**
 * 负责管理回流浮标View的显示隐藏等。
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BackFlowViewManager implements IBackFlowViewManager {

    public static final Singleton<BackFlowViewManager, Void> instance = new Singleton<BackFlowViewManager, Void>() {
    };

    public Context context;

    public BackFlowFloatView floatView;

    public String targetPackage;

    public boolean attached;

    public IStatCallBack statCallBack;

    public int floatY;

    public final int MSG_SHOW = 10000;
    public final int MSG_HIDE = 10001;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a WeakReference<Activity>; a null obj or an object of another type
            // fails here.
            WeakReference<Activity> activityWeakReference = (WeakReference<Activity>) msg.obj;
            Activity activity = activityWeakReference.get();
            if (isActivityGone(activity)) {
                return;
            }

            if (MSG_SHOW == msg.what) {
                attachToActivity(activity);
            } else if (MSG_HIDE == msg.what) {
                detachFromActivity(activity);
            }
        }
    };

    // 供浮标回调访问
    public static IStatCallBack getStatCallBack(BackFlowViewManager manager) {
        return manager.statCallBack;
    }

    public static String getTargetPackage(BackFlowViewManager manager) {
        return manager.targetPackage;
    }

    public static Context getContext(BackFlowViewManager manager) {
        return manager.context;
    }

    /**
     * Returns the value it stores, so a caller can assign it and use it in one expression.
     */
    public static int setFloatY(BackFlowViewManager manager, int floatY) {
        manager.floatY = floatY;
        return floatY;
    }

    public final void addFloatView(@NonNull ViewGroup viewGroup) {
        if (!attached) {
            attached = true;
        }

        // The callback fires before addView, so it runs while the view is not yet in the
        // hierarchy.
        if (statCallBack != null) {
            statCallBack.onFloatAttached();
        }

        viewGroup.addView(floatView);
    }

    public final void attachToActivity(Activity activity) {
        ViewGroup viewGroup = getDecorViewGroup(activity);
        if (floatView == null || viewGroup == null) {
            return;
        }

        ViewParent parent = floatView.getParent();
        if (parent == null) {
            addFloatView(viewGroup);
        } else {
            // When the view is already on this decor view nothing happens, so neither the callback
            // nor addView runs again.
            if (parent != viewGroup) {
                ((ViewGroup) parent).removeView(floatView);
                addFloatView(viewGroup);
            }
        }
    }

    public final boolean isActivityGone(Activity activity) {
        if (activity == null) {
            return true;
        }
        if (activity.isFinishing()) {
            return true;
        }
        return activity.isDestroyed();
    }

    public final void detachFromActivity(Activity activity) {
        ViewGroup viewGroup = getDecorViewGroup(activity);
        if (floatView == null || viewGroup == null) {
            return;
        }

        if (floatView.getParent() == viewGroup) {
            viewGroup.removeView(floatView);
        }
    }

    public final ViewGroup getDecorViewGroup(Activity activity) {
        if (isActivityGone(activity)) {
            return null;
        }

        ViewGroup viewGroup = null;
        try {
            // Any exception while fetching the window or decor view leaves null, which callers
            // treat as nothing to do.
            viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        } catch (Exception e) {
        }
        return viewGroup;
    }
}
