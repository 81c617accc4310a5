/*
 * Turns the system's close-system-dialogs broadcast into Home and recent-apps callbacks. The owner
 * builds it with a context, sets a listener and then calls register(). unregister() goes through
 * that same stored context. Each broadcast's "reason" extra picks at most one listener method, and
 * any other reason is ignored.
 */
package com.zalbevex.tubevideo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the Home and recent-apps keys, which the system announces through
 * ACTION_CLOSE_SYSTEM_DIALOGS with the extra "reason".
 */
public class HardwareReceiver extends BroadcastReceiver {

    /**
     * Callback target for the two keys. Set it before register(), because onReceive calls it for
     * every matching reason.
     */
    public interface HardwareListener {
        void onRecentAppsPressed();

        void onHomePressed();
    }

    private final Context context;
    private HardwareListener listener;

    public HardwareReceiver(Context context) {
        this.context = context;
    }

    public void setListener(HardwareListener listener) {
        this.listener = listener;
    }

    public void register() {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra gives null here, which matches neither string, so it is
        // ignored.
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason)) {
            listener.onHomePressed();
        } else if ("recentapps".equals(reason)) {
            listener.onRecentAppsPressed();
        }
    }
}
