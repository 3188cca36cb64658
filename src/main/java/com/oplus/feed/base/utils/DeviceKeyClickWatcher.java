/*
 * Turns system ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into home-key and recent-apps callbacks on
 * an OnKeyListener. The constructor creates the receiver and registers it on the passed context at
 * once. Each instance must later call unregister to stop delivery to the listener.
 */
package com.oplus.feed.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * 按键事件广播接收器
 */
public class DeviceKeyClickWatcher {
    public Context context;
    public OnKeyListener listener = null;
    public BroadcastReceiver receiver = null;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param listener 按键事件监听器
     */
    public DeviceKeyClickWatcher(Context context, OnKeyListener listener) {
        this.context = context;
        this.listener = listener;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the reason extra tells which key caused the broadcast; an empty reason, or
                // any reason other than homekey and recentapps, is ignored.
                if (intent != null && intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    if (!TextUtils.isEmpty(reason)) {
                        // Home键
                        if ("homekey".equals(reason)) {
                            DeviceKeyClickWatcher.this.listener.onHomeKey();
                        } else if ("recentapps".equals(reason)) {
                            DeviceKeyClickWatcher.this.listener.onRecentAppsKey();
                        }
                    }
                }
            }
        };
        // 注册广播接收器
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * 取消注册广播接收器
     */
    public void unregister() {
        // 取消注册广播接收器
        if (this.receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field makes a second unregister call a no-op instead of unregistering
            // the same receiver twice.
            receiver = null;
        }
    }

    /**
     * 按键事件监听器
     */
    public interface OnKeyListener {
        void onHomeKey();

        void onRecentAppsKey();
    }
}
