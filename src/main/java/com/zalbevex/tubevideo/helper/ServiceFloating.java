/*
 * Keeps one overlay view near the bottom centre of the screen for as long as the service runs, and
 * drives it from three broadcasts: show, hide, and mark as reached. onCreate attaches the view
 * hidden and then registers the receiver, and onDestroy undoes both. The view never takes focus or
 * touches, so the drag and the drop stay in the player's own window.
 */
package com.zalbevex.tubevideo.helper;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zalbevex.tubevideo.R;

import unnamed.AppUtils;

/**
 * Overlay close zone at the bottom of the screen: shown while the floating player is dragged,
 * marked when the player reaches it. The player itself decides that a drop there closes it.
 */
public class ServiceFloating extends Service {
    /**
     * Both are set in onCreate and used by the receiver and by onDestroy; the receiver is
     * registered only after both are assigned, so it never sees them null.
     */
    private WindowManager windowManager;
    private View deleteZone;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated with no parent, so the root's layout attributes are dropped and the window
        // parameters below decide its size.
        deleteZone = LayoutInflater.from(this).inflate(R.layout.floating_delete_zone, null);
        deleteZone.setVisibility(View.GONE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                AppUtils.overlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // With bottom gravity, y counts upward from the bottom edge, so the margin lifts the zone
        // off that edge.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = getResources().getDimensionPixelSize(R.dimen.floating_delete_zone_margin);
        windowManager.addView(deleteZone, params);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.videotube.playings.INTENT_SHOW_DELETE_FLOATING");
        filter.addAction("action.videotube.playings.INTENT_HIDDEN_DELETE_FLOATING");
        filter.addAction("action.videotube.playings.INTENT_MOVE_TO_FLOATING_BOTTOM");
        AppUtils.registerAppReceiver(this, zoneReceiver, filter);
    }

    private final BroadcastReceiver zoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.videotube.playings.INTENT_SHOW_DELETE_FLOATING".equals(action)) {
                // Selection is cleared on both show and hide, so a mark left from one drag never
                // carries into the next.
                deleteZone.setSelected(false);
                deleteZone.setVisibility(View.VISIBLE);
            } else if ("action.videotube.playings.INTENT_HIDDEN_DELETE_FLOATING".equals(action)) {
                deleteZone.setSelected(false);
                deleteZone.setVisibility(View.GONE);
            } else if ("action.videotube.playings.INTENT_MOVE_TO_FLOATING_BOTTOM".equals(action)) {
                // Only marks the zone and leaves its visibility alone; the next show clears the
                // mark again.
                deleteZone.setSelected(true);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(zoneReceiver);
        windowManager.removeView(deleteZone);
    }
}
