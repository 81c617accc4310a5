/*
 * Abstract activity base that keeps window, orientation and close behaviour driven by the app's
 * broadcasts. onCreate creates AppPreferences, sets the status bar color, attaches a
 * HardwareReceiver and registers one receiver for ten actions. Broadcasts update isFullScreen and
 * isScreenLocked, request orientations, recolor the status bar, stop the player service before
 * finishing, or end the process. A change-screen broadcast with change=true schedules a second one
 * with change=false two seconds later, which returns to the same receiver and stops there.
 * HardwareReceiver.HardwareListener is declared but its callbacks are left to subclasses.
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
import com.zalbevex.tubevideo.utils.HardwareReceiver;

import unnamed.AppUtils;

import unnamed.AppPreferences;
import unnamed.BackgroundTask;

/**
 * The base of MainActivity: the abstract counterpart of BaseAppCompatActivity, handling the same
 * broadcasts. Close actions stop only PlayerService.
 */
@SuppressLint("LongLogTag")
public abstract  class BaseMainActivity extends AppCompatActivity implements HardwareReceiver.HardwareListener {

    /**
     * Refers to this activity inside the anonymous receiver and for Toast; assigned in onCreate.
     */
    protected Activity activity;
    /**
     * Supplies the status bar color; it must be created before applyStatusBarColor first runs.
     */
    private AppPreferences themeManager;

    /**
     * Null-checked in initHardwareReceiver so repeated calls register it once; onDestroy
     * unregisters it and sets it back to null.
     */
    HardwareReceiver hardwareReceiver;
    /**
     * isFullScreen survives rotations so updateFullScreenFlag can reapply it, isScreenLocked is
     * toggled by the lock helpers, and actionReceiverRegistered keeps registerActionReceiver from
     * registering twice.
     */
    private boolean isFullScreen = false,isScreenLocked = false,actionReceiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Created before applyStatusBarColor because that call reads colors from it.
        themeManager = new AppPreferences(this);
        applyStatusBarColor();

        initHardwareReceiver();

        registerActionReceiver();
    }

    private void initHardwareReceiver(){
        if (hardwareReceiver == null) {
            hardwareReceiver = new HardwareReceiver(this);
            // Home and recent-apps callbacks come back to this activity, which leaves their bodies
            // to subclasses.
            hardwareReceiver.setListener(this);
            hardwareReceiver.register();
        }
    }



    private void registerActionReceiver() {
        // Registered once, in onCreate; onResume finds it registered and onDestroy releases it.
        if (actionReceiverRegistered) {
            return;
        }
        actionReceiverRegistered = true;
        // One filter for all ten actions; INTENT_CHANGE_STATUSBAR_COLOR has an empty branch in
        // onReceive.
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
        // On API 33 and later, RECEIVER_NOT_EXPORTED limits delivery to this app and the system;
        // earlier releases use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate, and then the hardware receiver if one is
        // held.
        unregisterReceiver(actionReceiver);
        if(hardwareReceiver!=null){
            hardwareReceiver.unregister();
            hardwareReceiver = null;
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can change the window
     * and finish directly.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("action.videotube.playings.INTENT_CHANGE_STATUSBAR_COLOR".equals(action)) {
                // Nothing to do for this action
            }else if("action.videotube.playings.INTENT_IS_SCREEN".equals(action)){
                // An absent extra counts as false, which always clears FLAG_FULLSCREEN; true keeps
                // it only in landscape.
                isFullScreen = intent.getBooleanExtra("isScreen", false);
                updateFullScreenFlag();
            }else if("action.videotube.playings.INTENT_CHANGE_SCREEN".equals(action)){
                boolean change = intent.getBooleanExtra("change", false);
                // A broadcast with change=true schedules one with change=false after 2000 ms, and
                // that second one ends here without scheduling again.
                if (change) {
                    rotateAfterDelay(2000);
                }
            }else if ("action.videotube.playings.INTENT_LOCK_SCREEN".equals(action)) {
                // Toggle: an unlocked screen is pinned to its current orientation, and a locked
                // one is released.
                if (!isScreenLocked) {
                    lockOrientation();
                } else {
                    unlockOrientation();
                }
            } else if ("action.videotube.playings.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                try {
                    // Stops PlayerService only; a thrown exception is printed and the activity
                    // still finishes.
                    stopService(new Intent(getApplicationContext(), PlayerService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if ("action.videotube.playings.INTENT_SLEEP_TIMER_CLOSE_APP".equals(action)) {
                try {
                    // The sleep timer takes the same path as the notification close: stop
                    // PlayerService, then finish.
                    stopService(new Intent(getApplicationContext(), PlayerService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if ("action.videotube.playings.INTENT_BACK_ROTATE_SCREEN".equals(action)) {
                // Releases the lock only while AppUtils.isAutoRotateEnabled reports true;
                // otherwise the pinned orientation stays.
                if (AppUtils.isAutoRotateEnabled(activity))
                    unlockOrientation();
            }else if("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE".equals(action)){
                // Re-reads the theme so a color change applies without recreating the activity.
                applyStatusBarColor();
            }else if("action.videotube.playings.INTENT_CHANGE_FULL_SCREEN".equals(action)){
                boolean fullScreen = intent.getBooleanExtra("full", false);
                onFullScreenChanged(fullScreen);
            }else if("action.videotube.playings.ACTION_FORCE".equals(action)){
                // System.exit(0) after finish ends the process, so every other component in it
                // stops as well.
                finish();
                System.exit(0);
            }
        }
    };


    /**
     * The status bar color is honoured only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
     * FLAG_TRANSLUCENT_STATUS cleared, hence the flag changes before setStatusBarColor.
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
        // Runs on each resume, but after onCreate the registered flag makes it return at once.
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
        // A rotation handled in place re-derives the full-screen flag for the new orientation.
        updateFullScreenFlag();
    }

    /**
     * FLAG_FULLSCREEN is set only for isFullScreen=true in landscape; portrait or
     * isFullScreen=false clears it.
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
            // The display rotation picks normal or reverse mode. For example, rotation 180 in
            // portrait requests REVERSE_PORTRAIT, and rotation 0 in portrait requests PORTRAIT.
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
            // Set once the switch finishes, so the next lock broadcast takes the unlock branch.
            isScreenLocked = true;
        }
    }

    private void unlockOrientation() {
        // UNSPECIFIED lets the system choose the orientation again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        isScreenLocked = false;
    }

    private void onFullScreenChanged(boolean isScreen) {
        // Unlocked, it swaps portrait for landscape and back; an undefined orientation requests
        // nothing. Locked, it shows a toast instead of rotating.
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
        // doInBackground sleeps delayMillis, which is 2000 ms from the receiver, and onPostExecute
        // then broadcasts.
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
                // change=false keeps this follow-up from starting another delay when it reaches
                // the receiver.
                Intent it = new Intent("action.videotube.playings.INTENT_CHANGE_SCREEN");
                it.putExtra("change", false);
                BaseMainActivity.this.sendBroadcast(it);

            }
        }.start();
    }


}
