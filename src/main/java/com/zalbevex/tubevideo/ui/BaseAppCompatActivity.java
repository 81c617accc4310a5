/*
 * Gives an activity one shared reaction to the app's own broadcasts. onCreate builds
 * AppPreferences, colors the status bar, attaches a HardwareReceiver whose Home callback finishes
 * the activity, and registers a single receiver for ten actions. Each action leads to one of three
 * outcomes: a window or orientation change, a player-service stop followed by finish, or process
 * exit. isFullScreen and isScreenLocked carry state between broadcasts and configuration changes,
 * and the orientation and full-screen helpers all read or write them. rotateAfterDelay feeds back
 * into the same receiver by broadcasting a change-screen action after a two-second wait.
 */
package com.zalbevex.tubevideo.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalbevex.tubevideo.helper.PlayerService;
import com.zalbevex.tubevideo.helper.PlayerServiceSearchOnline;
import com.zalbevex.tubevideo.utils.HardwareReceiver;

import unnamed.AppUtils;

import unnamed.AppPreferences;
import unnamed.BackgroundTask;

/**
 * Base activity that reacts to app broadcasts for full screen, orientation locking, status bar
 * color and closing. It also listens to HardwareReceiver: the Home key finishes it.
 */
@SuppressLint("LongLogTag")
public class BaseAppCompatActivity extends AppCompatActivity implements HardwareReceiver.HardwareListener {

    /**
     * Set to this in onCreate so the anonymous receiver and the Toast call can refer to the
     * activity.
     */
    protected Activity activity;
    /**
     * Source of theme colors and the player type; it is created in onCreate before the receiver is
     * registered, so every branch that reads it finds it set.
     */
    private AppPreferences themeManager;

    /**
     * Non-null only between initHardwareReceiver and onDestroy; the null check in
     * initHardwareReceiver keeps a second call from registering a second receiver.
     */
    HardwareReceiver hardwareReceiver;
    /**
     * isFullScreen keeps the last INTENT_IS_SCREEN value so a rotation can reapply it,
     * isScreenLocked records whether lockOrientation pinned the orientation, and
     * actionReceiverRegistered guards registerActionReceiver.
     */
    private boolean isFullScreen = false,isScreenLocked = false,actionReceiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // themeManager must exist before applyStatusBarColor, which reads the status bar color
        // from it.
        super.onCreate(savedInstanceState);
        activity = this;
        themeManager = new AppPreferences(this);
        applyStatusBarColor();

        initHardwareReceiver();

        registerActionReceiver();
    }

    private void initHardwareReceiver(){
        if (hardwareReceiver == null) {
            // The activity is its own listener, so a Home press reaches onHomePressed below.
            hardwareReceiver = new HardwareReceiver(this);
            hardwareReceiver.setListener(this);
            hardwareReceiver.register();
        }
    }

    /**
     * The recent-apps key is ignored; only Home closes this screen.
     */
    @Override
    public void onRecentAppsPressed() {
    }



    private void registerActionReceiver() {
        // Registered once, in onCreate; onResume finds it registered and onDestroy releases it.
        if (actionReceiverRegistered) {
            return;
        }
        actionReceiverRegistered = true;
        // Each of the ten actions maps to one branch in actionReceiver.onReceive;
        // INTENT_CHANGE_STATUSBAR_COLOR is accepted, but its branch does nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.videotube.playings.INTENT_CHANGE_STATUSBAR_COLOR");
        intentFilter.addAction("action.videotube.playings.INTENT_IS_SCREEN");
        intentFilter.addAction("action.videotube.playings.INTENT_CHANGE_SCREEN");
        intentFilter.addAction("action.videotube.playings.INTENT_LOCK_SCREEN");
        intentFilter.addAction("action.videotube.playings.INTENT_BACK_ROTATE_SCREEN");
        intentFilter.addAction("action.videotube.playings.INTENT_CHANGE_FULL_SCREEN");
        intentFilter.addAction("action.videotube.playings.ACTION_FORCE");
        intentFilter.addAction("action.videotube.playings.INTENT_SLEEP_TIMER_CLOSE_APP");
        intentFilter.addAction("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE");
        intentFilter.addAction("action.videotube.playings.ACTION_NOTIFICATION_CLOSE");
        registerAppReceiver(actionReceiver, intentFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receiver is registered as not exported, so it gets broadcasts only from
        // this app and the system; older releases have no such flag and use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate. The hardware receiver is unregistered and
        // nulled, so a later initHardwareReceiver would build a new one.
        unregisterReceiver(actionReceiver);
        if(hardwareReceiver!=null){
            hardwareReceiver.unregister();
            hardwareReceiver = null;
        }
    }

    @Override
    public void onHomePressed() {
        // A Home press finishes the activity instead of leaving it in the background.
        this.finish();
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch the window
     * and call finish directly.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("action.videotube.playings.INTENT_CHANGE_STATUSBAR_COLOR".equals(action)) {
                // Nothing to do for this action
            }else if("action.videotube.playings.INTENT_IS_SCREEN".equals(action)){
                // A missing extra reads as false, which clears full screen. For example,
                // isScreen=true while in landscape sets FLAG_FULLSCREEN, but the same value in
                // portrait clears it until a rotation to landscape calls updateFullScreenFlag
                // again.
                isFullScreen = intent.getBooleanExtra("isScreen", false);
                updateFullScreenFlag();
            }else if("action.videotube.playings.INTENT_CHANGE_SCREEN".equals(action)){
                    boolean change = intent.getBooleanExtra("change", false);
                    // Only change=true starts the wait. The follow-up broadcast from
                    // rotateAfterDelay carries change=false, so it comes back here without
                    // starting another wait.
                    if (change) {
                        rotateAfterDelay(2000);
                }
            }else if ("action.videotube.playings.INTENT_LOCK_SCREEN".equals(action)) {
                // Each INTENT_LOCK_SCREEN toggles the lock: the first pins the current orientation
                // and the next releases it.
                if (!isScreenLocked) {
                    lockOrientation();
                } else {
                    unlockOrientation();
                }
            } else if ("action.videotube.playings.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                try {
                    // A player type above 0 stops PlayerServiceSearchOnline, while 0 or below
                    // stops PlayerService. An exception from stopService is only printed, and
                    // finish still runs.
                    if(themeManager.getPlayerType()>0)
                        stopService(new Intent(getApplicationContext(), PlayerServiceSearchOnline.class));
                    else
                        stopService(new Intent(getApplicationContext(), PlayerService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if ("action.videotube.playings.INTENT_SLEEP_TIMER_CLOSE_APP".equals(action)) {
                try {
                    // Same service choice as the notification-close branch, so the sleep timer
                    // stops the same player before closing.
                    if(themeManager.getPlayerType()>0)
                        stopService(new Intent(getApplicationContext(), PlayerServiceSearchOnline.class));
                    else
                        stopService(new Intent(getApplicationContext(), PlayerService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if ("action.videotube.playings.INTENT_BACK_ROTATE_SCREEN".equals(action)) {
                // The lock is released only when AppUtils.isAutoRotateEnabled returns true;
                // otherwise the requested orientation and isScreenLocked stay as they are.
                if (AppUtils.isAutoRotateEnabled(activity))
                    unlockOrientation();
            }else if("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE".equals(action)){
                // Reapplies the status bar color so a theme change reaches screens that are
                // already open.
                applyStatusBarColor();
            }else if("action.videotube.playings.INTENT_CHANGE_FULL_SCREEN".equals(action)){
                boolean fullScreen = intent.getBooleanExtra("full", false);
                onFullScreenChanged(fullScreen);
            }else if("action.videotube.playings.ACTION_FORCE".equals(action)){
                // After finish, System.exit(0) ends the whole process, including any other
                // activity or service running in it.
                finish();
                System.exit(0);
            }
        }
    };


    /**
     * setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
     * FLAG_TRANSLUCENT_STATUS cleared, so both flag calls come first.
     */
    @TargetApi(23)
    private void applyStatusBarColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(themeManager.getThemeColors().getStatusBarColor());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume; the registered flag turns each call after the first into a
        // no-op.
        registerActionReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When a rotation is handled in place, the full-screen flag is re-derived from
        // isFullScreen and the new orientation.
        updateFullScreenFlag();
    }

    /**
     * The window is full screen only when isFullScreen is true and the configuration is landscape;
     * every other combination clears the flag.
     */
    private void updateFullScreenFlag(){
        if(isFullScreen){
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }else{
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // Pins the current orientation; rotations of 180 and 270 use the reverse variants
    private void lockOrientation() {
        if (!isScreenLocked) {
            Configuration configuration = getResources().getConfiguration();
            int orientation = configuration.orientation;
            Display display = getWindowManager().getDefaultDisplay();
            // Surface rotation of the default display, combined with the configuration orientation
            // to pick a fixed mode. For example, rotation 90 in landscape gives LANDSCAPE, and
            // rotation 270 in landscape gives REVERSE_LANDSCAPE.
            int rotation = display.getOrientation();
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                default:
                    break;
            }
            // Set after the switch whichever case ran, so the next INTENT_LOCK_SCREEN takes the
            // unlock path.
            isScreenLocked = true;
        }
    }

    private void unlockOrientation() {
        // UNSPECIFIED hands the choice of orientation back to the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        isScreenLocked = false;
    }

    private void onFullScreenChanged(boolean isScreen) {
        // When unlocked, it flips the request: portrait asks for landscape and landscape asks for
        // portrait, while any other orientation value requests nothing. When locked, it only shows
        // a toast and the pinned orientation stays.
        if(!isScreenLocked) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }else{
            Toast.makeText(activity,"In lock screen mode",Toast.LENGTH_SHORT).show();
        }
    }

    private void rotateAfterDelay(final int delayMillis) {
        // doInBackground waits delayMillis, which is 2000 ms from the receiver. onPostExecute then
        // sends the follow-up broadcast.
        new BackgroundTask(this) {
            @Override
            public void doInBackground() {
                try {
                    Thread.sleep(delayMillis);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                // Every receiver registered for this action gets it, this activity included;
                // change=false there starts no further wait.
                Intent it = new Intent("action.videotube.playings.INTENT_CHANGE_SCREEN");
                it.putExtra("change", false);
                BaseAppCompatActivity.this.sendBroadcast(it);

            }
        }.start();
    }

}
