/*
 * Runs a floating video player as a service: a web player page sits in a WebView inside an overlay
 * window, and the service drives it by injecting javascript: calls such as loadVideo, playVideo
 * and seekTo. The page reports back through the PlayerJavaInterface bridge, whose callbacks are
 * forwarded as messages to stateHandler and uiHandler, which update icons, seek bars and the
 * up-next queue. Most commands arrive as broadcasts handled by actionReceiver; an item-click
 * broadcast supplies the playlist and position that playVideoAt then walks. updateLayout switches
 * between a draggable small window and full screen, and a sleep timer can close the player by
 * broadcast.
 */
package com.zalbevex.tubevideo.helper;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbevex.tubevideo.MainActivity;
import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.VideoObject;
import com.zalbevex.tubevideo.utils.HardwareReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ColorResources;
import unnamed.CountFormatter;
import com.squareup.picasso.Picasso;
import unnamed.PlaybackHelper;
import unnamed.PlaylistDialog;
import unnamed.RemotePlaylistSource;
import unnamed.ThemeColors;
import unnamed.VideoManager;
import unnamed.WeakHandler;

/**
 * The service is its own listener for clicks, window drags, both seek bars and hardware keys, so
 * every control in the inflated overlay reports back to this one object and shares its fields.
 */
public class PlayerServiceSearchOnline extends Service implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, HardwareReceiver.HardwareListener {
    /**
     * Upper bound in milliseconds for a touch to count as a tap in onTouch: a down-to-up gap of
     * 150 ms opens full screen, while 250 ms is treated as the end of a drag.
     */
    private static int clickTimeout = 200;
    private RelativeLayout containerPlayer;
    private View rootView;
    private ProgressBar loadingProgress;
    /**
     * Pixel size of the floating window, filled by updateFloatingSize from the size preference and
     * applied to playerRoot when updateLayout builds the floating layout; both stay 0 until that
     * first runs.
     */
    int floatWidth = 0;
    int floatHeight = 0;
    /**
     * Display size in pixels, refreshed on each updateLayout call so full-screen sizing follows
     * rotation.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    private TextView timeText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private View topLayout;
    private View bottomLayout;
    private View landscapeBottomLayout;
    private View seekBarLayout;
    private ImageView optionButton;
    private TextView titleTopText;
    private TextView titleBottomText;
    private TextView authorText;
    private ImageView nextButton;
    private ImageView backButton;
    private View fullscreenButton;
    private ImageView fullscreenImage;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private ImageView playPauseButton;
    private ImageView landscapeShuffleButton;
    private ImageView landscapeRepeatButton;
    private ImageView landscapePlayPauseButton;
    private ImageView qualityButton;
    private boolean videoPrepared = false;
    private AppPreferences prefs;
    private LocalBinder binder = new LocalBinder();
    /**
     * Set only at the end of initialize; onBind skips a second initialization when it is true, and
     * onConfigurationChanged relayouts only once views exist.
     */
    private boolean serviceReady = false;
    /**
     * Becomes true when the page calls onPlayerReady. Until then reloadCurrentVideo does nothing
     * and an item-click broadcast loads the player page first.
     */
    private boolean playerReady = false;
    /**
     * Mirrors the last icon state set by updatePlayPauseIcon; togglePlayPause and onScreenOff
     * decide from this flag, not by asking the page.
     */
    private boolean isPlaying = false;
    private VideoManager videoManager;
    /**
     * True from the first playVideoAt that reaches a playlist item until resetPlayer;
     * updateHelperState does nothing while it is false.
     */
    private boolean videoActive = false;
    /**
     * Set when the screen turns off during playback; it makes updateHelperState call startHelper
     * instead of the plain load.
     */
    private boolean screenTurnedOff = false;
    /**
     * Chosen by updateLayout in full screen; hideControls and showControls use it to pick the
     * portrait or the landscape bottom bar.
     */
    private boolean isLandscape = false;
    /**
     * Whether the player fills the screen or floats; it is switched by onClick, onTouch, the
     * receiver, the options popup and onHomePressed, then read by updateLayout.
     */
    private boolean fullScreen = false;

    private View playerToolbar;
    private PlaybackHelper playbackHelper;
    private ListView upNextList;
    private TextView upNextTitle;
    /**
     * Null after resetPlayer; the progress bridge and the ads broadcasts check it before acting.
     */
    private VideoObject currentVideo = null;
    /**
     * Tracks whether the control bars are visible so a full-screen tap in onTouch can toggle them.
     */
    private boolean controlsShown = true;
    private WebView webView;
    public boolean shown = false;
    /**
     * Length of the current video in milliseconds, used as the seek bar maximum; it stays 1000
     * until the page first reports progress.
     */
    private int totalDuration = 1000;
    /**
     * Id last passed to loadVideo; onCurrentTimeChanged drops progress reports whose current video
     * id differs from it.
     */
    private String currentVideoId = null;
    private boolean hidePending = false;
    private SeekBar seekBar;
    private SeekBar landscapeSeekBar;
    /**
     * Mode value written to prefs.setMode for the small window; fullscreenMode (1) is written for
     * full screen, and the INTENT_FLOAT_SHOW handler treats a stored mode above this as full
     * screen.
     */
    private int floatingMode = 0;
    /**
     * Keeps showOopsDialog from stacking a second dialog; both dialog buttons clear it.
     */
    private boolean dialogShowing = false;
    private Context appContext;
    /**
     * Position in playlist of the playing item; next and previous step from it, and
     * getCurrentVideo checks it against the list size.
     */
    private int currentIndex = 0;
    /**
     * While true the countdown runnable keeps rescheduling itself each second; cancelSleepTimer
     * clears it.
     */
    private boolean sleepTimerActive = false;
    private QueueAdapter queueAdapter;
    /**
     * Window parameters of the overlay; setFloatingSize, resetPlayer and drags all edit this same
     * object and push it back through windowManager.
     */
    WindowManager.LayoutParams layoutParams;
    /**
     * Re-pointed at layoutParams at the start of each onTouch, so drag moves edit the live window
     * parameters.
     */
    WindowManager.LayoutParams dragParams = layoutParams;
    /**
     * Window position and raw finger position captured on ACTION_DOWN; ACTION_MOVE adds the finger
     * delta to the stored window position.
     */
    int touchStartX;
    int touchStartY;
    float touchRawX;
    float touchRawY;
    private long touchDownTime;
    private int fullscreenMode = 1;
    /**
     * Weakly held handler for timed UI work; see UiHandler for the message codes.
     */
    private final Handler uiHandler = new UiHandler(this);
    View blackOverlay;
    /**
     * Delay in milliseconds before message 1 hides the controls after showControls or
     * prepareVideo.
     */
    private int controlsHideDelay = 5000;
    /**
     * Set when the window is hidden for an ad, so the after-ads broadcast resumes and shows it
     * only if this flag was set.
     */
    private boolean hiddenForAds = false;
    /**
     * True while a drag holds the window in the close zone near the bottom; releasing there resets
     * the player.
     */
    boolean nearBottom = false;
    private View touchView;
    private Random random = new Random();
    DisplayMetrics displayMetrics;
    private LinearLayout floatingRoot;
    private LinearLayout playerRoot;
    View upNextFrame;
    /**
     * Replaced by the list carried in each item-click broadcast and handed by reference to the
     * queue adapter, so both index the same items.
     */
    private ArrayList<VideoObject> playlist = new ArrayList<>();
    RemotePlaylistSource upNextHelper;
    SleepTimer sleepTimer;
    private Thread sleepThread;
    private LayoutInflater inflater;
    private WindowManager windowManager;
    HardwareReceiver hardwareReceiver;

    public IBinder onBind(Intent intent) {
        // onCreate has already built the player; a bind only hands out the binder.
        if (!this.serviceReady) {
            initialize();
        }
        return this.binder;
    }

    public Context getAppContext() {
        return this.getApplicationContext();
    }

    /**
     * Order matters: helpers come first because building the up-next list creates a QueueAdapter
     * that reads prefs, and applyColorStyle needs the views that createFloatingView binds.
     */
    private void initialize() {
        this.appContext = this.getAppContext();
        this.initHelpers();
        this.createFloatingView();
        this.registerActionReceiver();
        this.applyColorStyle();
        this.serviceReady = true;
    }

    /**
     * Creates the preference, storage and playback helpers that the rest of the service reads;
     * prefs must exist before any view setup.
     */
    private void initHelpers() {
        this.playbackHelper = new PlaybackHelper(this);
        this.prefs = new AppPreferences(this);
        this.videoManager = new VideoManager(this);
        this.initHardwareReceiver();
    }

    /**
     * The null check means repeated calls register the receiver once; onDestroy unregisters it and
     * sets the field back to null.
     */
    private void initHardwareReceiver() {
        if (hardwareReceiver == null) {
            hardwareReceiver = new HardwareReceiver(this);
            hardwareReceiver.setListener(this);
            hardwareReceiver.register();
        }
    }

    /**
     * Writes the size into the shared window parameters and applies it at once; floatingRoot must
     * already be added to the window manager.
     */
    private void setFloatingSize(int width, int height) {
        this.layoutParams.width = width;
        this.layoutParams.height = height;
        this.windowManager.updateViewLayout(this.floatingRoot, this.layoutParams);
    }

    /**
     * Builds the overlay window: TYPE_PHONE before Android O and TYPE_APPLICATION_OVERLAY from O,
     * not focusable and not touch-modal so touches outside reach the apps below, and shown over
     * the lock screen.
     */
    @SuppressLint("InflateParams")
    private void createFloatingView() {
        this.windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        this.inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE
                        : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        this.floatingRoot = (LinearLayout) this.inflater.inflate(R.layout.player_layout_sonl, null);
        this.playerRoot = this.floatingRoot.findViewById(R.id.layout_root_player);
        this.playerRoot.setOnClickListener(this);
        // The window stays hidden after being added; the item-click broadcast makes it visible
        // once there is something to play.
        this.floatingRoot.setVisibility(View.GONE);
        this.windowManager.addView(this.floatingRoot, this.layoutParams);
        this.bindPlayerViews(this.floatingRoot);
        this.setupUpNext(this.floatingRoot);

    }

    /**
     * Portrait and landscape each have their own play/pause, repeat, shuffle, next, back and seek
     * bar; all are wired to this service's listeners so one handler serves both layouts, and the
     * three control bars start hidden.
     */
    private void bindPlayerViews(View root) {
        this.rootView = root.findViewById(R.id.view_root);
        this.seekBarLayout = root.findViewById(R.id.layout_seekBar);
        this.blackOverlay = root.findViewById(R.id.view_black);
        this.containerPlayer = root.findViewById(R.id.containerPlayer);
        this.loadingProgress = root.findViewById(R.id.progressBarPlayer);
        // The spinner shows until the page reports a playing state, which hides it in
        // stateHandler.
        this.loadingProgress.setVisibility(View.VISIBLE);

        this.playPauseButton = root.findViewById(R.id.img_play_pause);
        this.repeatButton = root.findViewById(R.id.img_repeat);
        this.shuffleButton = root.findViewById(R.id.img_shuffle);
        this.repeatButton.setOnClickListener(this);
        this.shuffleButton.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.landscapePlayPauseButton = root.findViewById(R.id.img_play_pause2);
        this.landscapeRepeatButton = root.findViewById(R.id.img_repeat2);
        this.landscapeShuffleButton = root.findViewById(R.id.img_shuffle2);
        this.landscapeRepeatButton.setOnClickListener(this);
        this.landscapeShuffleButton.setOnClickListener(this);
        this.landscapePlayPauseButton.setOnClickListener(this);
        this.nextButton = root.findViewById(R.id.img_next);
        this.nextButton.setOnClickListener(this);
        this.backButton = root.findViewById(R.id.img_back);
        this.backButton.setOnClickListener(this);
        root.findViewById(R.id.img_next2).setOnClickListener(this);
        root.findViewById(R.id.img_back2).setOnClickListener(this);
        root.findViewById(R.id.btn_back_player).setOnClickListener(this);
        this.optionButton = root.findViewById(R.id.img_option);
        this.optionButton.setOnClickListener(this);
        this.seekBar = root.findViewById(R.id.seekbar_player);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setPadding(0, 0, 0, 0);
        this.landscapeSeekBar = root.findViewById(R.id.seekbar_player2);
        this.landscapeSeekBar.setOnSeekBarChangeListener(this);
        this.landscapeSeekBar.setPadding(0, 0, 0, 0);
        this.titleTopText = root.findViewById(R.id.txt_title_top);
        this.titleBottomText =  root.findViewById(R.id.txt_title_bottom_portrait);
        this.authorText =  root.findViewById(R.id.txt_author_bottom_portrait);
        this.currentTimeText = root.findViewById(R.id.tv_current_time_play);
        this.timeText = root.findViewById(R.id.txt_time_player);
        this.totalTimeText = root.findViewById(R.id.tv_total_time_play);
        this.playerToolbar = root.findViewById(R.id.view_player_toolbar);
        this.topLayout = root.findViewById(R.id.layout_top_player);
        this.bottomLayout = root.findViewById(R.id.layout_bottom_player);
        this.landscapeBottomLayout = root.findViewById(R.id.layout_bottom_player2);
        this.topLayout.setVisibility(View.GONE);
        this.bottomLayout.setVisibility(View.GONE);
        this.landscapeBottomLayout.setVisibility(View.GONE);
        this.qualityButton = root.findViewById(R.id.img_quality);
        this.qualityButton.setOnClickListener(this);
        this.fullscreenButton = root.findViewById(R.id.btn_fullscreen);
        this.fullscreenButton.setOnClickListener(this);
        this.fullscreenImage = root.findViewById(R.id.img_fullscreen);
        this.setupWebView(root);
    }

    /**
     * Enables JavaScript and DOM storage for the player page, allows autoplay without a user
     * gesture from API 17, and registers the bridge under the name PlayerJavaInterface that page
     * scripts call. The touch and click listeners go on touchView rather than the WebView.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void setupWebView(View root) {
        this.touchView = root.findViewById(R.id.viewTouch);
        this.webView = root.findViewById(R.id.webView);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.setPluginState(WebSettings.PluginState.ON);
        this.webView.setWebViewClient(new PlayerWebViewClient());
        this.webView.addJavascriptInterface(new PlayerJsBridge(this), "PlayerJavaInterface");
        this.webView.setWebChromeClient(new PlayerChromeClient());
        this.touchView.setOnClickListener(this);
        this.touchView.setOnTouchListener(this);
    }

    /**
     * Loads the bundled HTML under the given base URL so the page's relative links and requests
     * resolve against that origin; if reading failed the page is empty.
     */
    private void loadPlayerPage() {
        this.webView.loadDataWithBaseURL("https://www.youtube.com", this.readPlayerHtml(), "text/html", "utf-8", null);
    }

    /**
     * Reads the raw player resource line by line, putting back the newline readLine strips; any
     * exception is printed and an empty string returned.
     */
    private String readPlayerHtml() {
        String html;
        try {
            InputStream stream = this.getResources().openRawResource(R.raw.player);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            stream.close();
            html = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            html = "";

        }
        return html;
    }

    /**
     * Sets both play/pause icons to match the state and records it in isPlaying, which
     * togglePlayPause relies on.
     */
    private void updatePlayPauseIcon(boolean playing) {
        if (!playing) {
            this.playPauseButton.setImageResource(R.drawable.icon_play);
            this.landscapePlayPauseButton.setImageResource(R.drawable.icon_play);
            this.isPlaying = false;
        } else {
            this.playPauseButton.setImageResource(R.drawable.icon_pause);
            this.landscapePlayPauseButton.setImageResource(R.drawable.icon_pause);
            this.isPlaying = true;
        }
    }

    public void onCreate() {
        super.onCreate();
        this.initialize();
    }

    /**
     * Skips the launch when prefs reports the main activity as open; FLAG_ACTIVITY_NEW_TASK is
     * needed because the start comes from a service context.
     */
    private void openMainActivity() {
        if (!this.prefs.isMainActivityOpen()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Routes every control click. The back and full-screen buttons depend on orientation: in
     * landscape with auto-rotate the player drops to the small window and asks the activity to
     * rotate back, in landscape without it only a full-screen change broadcast is sent, and in
     * portrait the back button drops straight to the small window.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back_player) {
            if ((this.getAppContext().getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_LANDSCAPE)) {
                if (AppUtils.isAutoRotateEnabled(this)) {
                    this.prefs.setMode(this.floatingMode);
                    this.fullScreen = false;
                    this.prefs.setFullScreen(false);
                    this.sendBroadcast(new Intent("action.videotube.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                    this.sendBroadcast(new Intent("action.videotube.playings.INTENT_BACK_ROTATE_SCREEN"));
                    this.updateLayout();
                } else {
                    this.sendFullScreenIntent(true);
                }
            } else {
                this.prefs.setMode(this.floatingMode);
                this.fullScreen = false;
                this.prefs.setFullScreen(false);
                this.sendBroadcast(new Intent("action.videotube.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                this.updateLayout();
            }
            // Sent after every back-button path, whichever branch ran.
            this.sendBroadcast(new Intent("action.videotube.playings.INTENT_SHOW_ADS_BACK_PLAYER"));
        } else if (id == R.id.btn_fullscreen) { // fullscreen
            if ((this.getAppContext().getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_LANDSCAPE)) {
                if (AppUtils.isAutoRotateEnabled(this)) {
                    this.prefs.setMode(this.floatingMode);
                    this.fullScreen = false;
                    this.sendBroadcast(new Intent("action.videotube.playings.INTENT_BACK_ROTATE_SCREEN"));
                    this.updateLayout();
                } else {
                    this.sendFullScreenIntent(true);
                }
            } else {
                // In portrait the full-screen button only broadcasts a full-screen change with
                // full=false; the layout changes when that request comes back as a tap or a
                // configuration change.
                this.sendFullScreenIntent(false);
            }
        } else {
            switch (id) {
                case R.id.img_back:
                case R.id.img_back2:
                    this.handlePrevious();
                    break;
                case R.id.img_next:
                case R.id.img_next2:
                    this.handleNext();
                    break;
                case R.id.img_option:
                    this.showOptionsPopup(v, this.getCurrentVideo());
                    break;
                case R.id.img_play_pause:
                case R.id.img_play_pause2:
                    this.togglePlayPause();
                    break;
                case R.id.img_shuffle:
                case R.id.img_shuffle2:
                    // Restarts the hide timer at 3 s so the controls stay up while the user
                    // toggles modes.
                    this.uiHandler.removeMessages(1);
                    this.uiHandler.sendEmptyMessageDelayed(1, 3000);
                    this.toggleShuffle();
                    break;
                case R.id.img_repeat:
                case R.id.img_repeat2:
                    this.uiHandler.removeMessages(1);
                    this.uiHandler.sendEmptyMessageDelayed(1, 3000);
                    this.cycleRepeatMode();
                    break;
                // Flips the HD preference and its icon, then passes the new value to the page.
                case R.id.img_quality:
                    if (this.prefs.isHdQuality()) {
                        this.qualityButton.setImageResource(R.drawable.icon_sd);
                        this.prefs.setHdQuality(false);
                    } else {
                        this.qualityButton.setImageResource(R.drawable.icon_hd);
                        this.prefs.setHdQuality(true);
                    }
                    this.setQuality(this.prefs.isHdQuality());
                    break;

            }

        }
    }

    /**
     * Sets the icon from the stored preference without changing it, unlike the toggling button
     * handler.
     */
    private void updateQualityIcon() {
        if (this.prefs.isHdQuality()) {
            this.qualityButton.setImageResource(R.drawable.icon_hd);
        } else {
            this.qualityButton.setImageResource(R.drawable.icon_sd);
        }
    }

    /**
     * The boolean goes out under the extra key full for the receiving activity.
     */
    private void sendFullScreenIntent(boolean back) {
        Intent intent = new Intent("action.videotube.playings.INTENT_CHANGE_FULL_SCREEN");
        intent.putExtra("full", back);
        this.sendBroadcast(intent);
    }

    private void handlePrevious() {
        this.playPreviousVideo();
    }

    private void handleNext() {
        this.playNextVideo();
    }

    /**
     * Progress changes while dragging are ignored; only the release in onStopTrackingTouch seeks.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_player:
            case R.id.seekbar_player2:
                break;
            default:
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_player:
            case R.id.seekbar_player2:
                break;
            default:
        }
    }

    /**
     * On release both seek bars and time labels get the chosen position, the page seeks in whole
     * seconds and the spinner shows until the page reports playing. For example a release at 65400
     * ms seeks to 65 s.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_player:
            case R.id.seekbar_player2:
                this.currentTimeText.setText(CountFormatter.formatTime(seekBar.getProgress()));
                this.updateTimeText(seekBar.getProgress(), seekBar.getMax());
                this.seekToMillis(seekBar.getProgress());
                this.seekBar.setProgress(seekBar.getProgress());
                this.landscapeSeekBar.setProgress(seekBar.getProgress());
                this.loadingProgress.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    /**
     * Formats current/total, for example 65000 and 200000 ms give the two formatted times joined
     * by a slash.
     */
    private void updateTimeText(int current, int total) {
        String time = CountFormatter.formatTime(current) + "/" + CountFormatter.formatTime(total);
        this.timeText.setText(time);
    }

    /**
     * Moves the window with the finger and tells taps from drags. It returns false so the click
     * listener on touchView still sees the touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        this.dragParams = this.layoutParams;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchDownTime = System.currentTimeMillis();
                if (!this.fullScreen) {
                    this.sendBroadcast(new Intent("action.videotube.playings.INTENT_SHOW_DELETE_FLOATING"));
                }
                // Stores the window position and raw finger position on ACTION_DOWN; moves are
                // measured from these.
                this.touchStartX = this.dragParams.x;
                this.touchStartY = this.dragParams.y;
                this.touchRawX = event.getRawX();
                this.touchRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (!this.fullScreen) {
                    this.sendBroadcast(new Intent("action.videotube.playings.INTENT_HIDDEN_DELETE_FLOATING"));
                    // Releasing in the close zone resets the player: with the main activity open
                    // the window is only hidden, otherwise the service stops.
                    if (this.nearBottom) {
                        this.resetPlayer(this.prefs.isMainActivityOpen());
                        this.nearBottom = false;
                    }
                }
                if (!this.fullScreen) {
                    // a short tap opens the floating player in full screen
                    if ((System.currentTimeMillis() - this.touchDownTime) < PlayerServiceSearchOnline.clickTimeout) {
                        this.fullScreen = true;
                        this.prefs.setFullScreen(true);
                        this.sendBroadcast(new Intent("action.videotube.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                        this.updateLayout();
                        this.highlightVideo(this.currentVideo);
                        this.openMainActivity();
                        Log.e("PlayerService", "onTouch()---> : 1122323");
                    }
                } else {
                    if (!this.controlsShown) {
                        this.showControls();
                    } else {
                        this.hideControls();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // New position is start plus raw finger delta: a window at y=100 whose finger
                // moved from 800 to 950 goes to y=250.
                this.dragParams.x = this.touchStartX + (int) (event.getRawX() - this.touchRawX);
                this.dragParams.y = this.touchStartY + (int) (event.getRawY() - this.touchRawY);
                this.windowManager.updateViewLayout(this.floatingRoot, this.dragParams);
                // The close zone starts at half the screen height minus half the view height: on a
                // 1920 px screen with a 300 px view that is 810, where y is clamped and the
                // bottom-zone broadcast is sent. The zone is left only below 760, a 50 px margin
                // so the state does not flicker at the edge.
                if (this.dragParams.y >= (this.displayMetrics.heightPixels / 2 - view.getHeight() / 2)) {
                    this.dragParams.y = this.displayMetrics.heightPixels / 2 - view.getHeight() / 2;
                    if (!this.fullScreen) {
                        this.sendBroadcast(new Intent("action.videotube.playings.INTENT_MOVE_TO_FLOATING_BOTTOM"));
                        this.nearBottom = true;
                    }
                } else if (this.dragParams.y < (this.displayMetrics.heightPixels / 2 - view.getHeight() / 2 - 50)) {
                    if (!this.fullScreen) {
                        // shown again unmarked: the player left the close zone
                        this.sendBroadcast(new Intent("action.videotube.playings.INTENT_SHOW_DELETE_FLOATING"));
                        this.nearBottom = false;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Clears the playing state, stops the page, recenters the window and clears the saved last id
     * and shown flag. With hideOnly the service stays alive and the window is hidden; otherwise
     * the service stops and the sleep timer is cancelled. The track broadcast lets lists drop
     * their highlight.
     */
    private void resetPlayer(boolean hideOnly) {
        this.isPlaying = false;
        this.videoActive = false;
        this.currentVideo = null;
        this.stopPlayback();
        this.layoutParams.gravity = Gravity.CENTER;
        this.layoutParams.x = 0;
        this.layoutParams.y = 0;
        this.windowManager.updateViewLayout(this.floatingRoot, this.layoutParams);
        this.prefs.setFullScreen(false);
        if (hideOnly) {
            this.floatingRoot.setVisibility(View.GONE);
        } else {
            this.stopAndClose();
            this.cancelSleepTimer();
        }
        this.prefs.setFloatingShown(false);
        this.prefs.setLastVideoId("");
        this.sendBroadcast(new Intent("action.videotube.playings.INTENT_CURRENT_TRACK_PLAYING"));
        this.releaseHelper();
    }

    /**
     * Reapplies the layout on rotation, but only after initialize has bound the views.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.serviceReady) {
            this.updateLayout();
        }
    }

    /**
     * Tells listeners whether the player is full screen, under the extra key isScreen.
     */
    private void sendScreenState(boolean fullScreen) {
        Intent intent = new Intent("action.videotube.playings.INTENT_IS_SCREEN");
        intent.putExtra("isScreen", fullScreen);
        this.sendBroadcast(intent);
    }

    /**
     * Applies the current mode to the window. Full screen fills the display in landscape with the
     * landscape bar and a 5 s auto-hide, and in portrait uses the height minus the status bar with
     * the video area sized by AppUtils.getVideoHeight from the width. The floating mode wraps
     * content, hides every bar and sizes playerRoot from the float size preference.
     */
    private void updateLayout() {
        this.displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
        LinearLayout.LayoutParams rootLayoutParams = (LinearLayout.LayoutParams) this.playerRoot.getLayoutParams();
        this.screenHeight = this.displayMetrics.heightPixels;
        this.screenWidth = this.displayMetrics.widthPixels;
        this.sendScreenState(this.fullScreen);
        if (this.fullScreen) {

            // Any exception during full-screen sizing is printed, leaving the layout partly
            // applied.
            try {
                this.showControls();
                rootLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                rootLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rootLayoutParams.setMargins(0, 0, 0, 0);
                this.prefs.setMode(this.fullscreenMode);
                if (this.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.isLandscape = true;
                    this.seekBarLayout.setVisibility(View.GONE);
                    this.bottomLayout.setVisibility(View.GONE);
                    this.landscapeBottomLayout.setVisibility(View.VISIBLE);

                    this.titleTopText.setVisibility(View.VISIBLE);
                    this.fullscreenImage.setImageResource(R.drawable.ic_full_back);
                    this.setFloatingSize(this.screenWidth, this.screenHeight);
                    this.uiHandler.removeMessages(1);
                    this.uiHandler.sendEmptyMessageDelayed(1, 5000);

                    ViewGroup.LayoutParams containerParams = this.containerPlayer.getLayoutParams();

                    containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    this.containerPlayer.setLayoutParams(containerParams);
                } else {
                    this.isLandscape = false;
                    this.seekBarLayout.setVisibility(View.VISIBLE);
                    this.bottomLayout.setVisibility(View.VISIBLE);
                    this.landscapeBottomLayout.setVisibility(View.GONE);
                    this.titleTopText.setVisibility(View.GONE);
                    this.fullscreenImage.setImageResource(R.drawable.ic_full_normal);
                    this.setFloatingSize(this.screenWidth, this.screenHeight - AppUtils.getStatusBarHeight(
                            this.getAppContext()));
                    ViewGroup.LayoutParams containerParams = this.containerPlayer.getLayoutParams();

                    containerParams.height = AppUtils.getVideoHeight(this.screenWidth);
                    containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    this.containerPlayer.setLayoutParams(containerParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Clearing controlsShown here makes the first full-screen tap show the controls.
            this.prefs.setMode(this.floatingMode);
            this.setFloatingSize(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            this.controlsShown = false;
            this.seekBarLayout.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
            this.landscapeBottomLayout.setVisibility(View.GONE);
            this.titleTopText.setVisibility(View.GONE);
            this.topLayout.setVisibility(View.GONE);
            this.uiHandler.removeMessages(1);

            ViewGroup.LayoutParams containerParams = this.containerPlayer.getLayoutParams();

            containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.containerPlayer.setLayoutParams(containerParams);
            // Must run before floatingParams is built, since that reads floatWidth and
            // floatHeight.
            this.updateFloatingSize();

            LinearLayout.LayoutParams floatingParams = new LinearLayout.LayoutParams(this.floatWidth, this.floatHeight);
            this.playerRoot.setLayoutParams(floatingParams);
        }
    }

    /**
     * Maps the size preference 0 to 3 to dimension pairs; any other value leaves the previous
     * dimensions, which are 0 before the first match.
     */
    private void updateFloatingSize() {
        if (this.prefs.getFloatSize() == 0) { // small
            this.floatWidth = this.getResources().getDimensionPixelSize(R.dimen.floating_drag_width_small);
            this.floatHeight = this.getResources().getDimensionPixelSize(R.dimen.floating_drag_height_small);

        } else if (this.prefs.getFloatSize() == 1) {// normal size
            this.floatWidth = this.getResources().getDimensionPixelSize(R.dimen.floating_drag_width);
            this.floatHeight = this.getResources().getDimensionPixelSize(R.dimen.floating_drag_height);

        } else if (this.prefs.getFloatSize() == 2) {
            this.floatWidth = this.getResources().getDimensionPixelSize(R.dimen.floating_drag_width_medium);
            this.floatHeight = this.getResources().getDimensionPixelSize(R.dimen.floating_drag_height_medium);
        } else if (this.prefs.getFloatSize() == 3) {
            this.floatWidth = this.getResources().getDimensionPixelSize(R.dimen.floating_drag_width_large);
            this.floatHeight = this.getResources().getDimensionPixelSize(R.dimen.floating_drag_height_large);
        }

    }

    public void showToast(String msg) {
        Toast.makeText(this.appContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a dialog from the service, so it needs an overlay window type: TYPE_SYSTEM_ERROR
     * before O, TYPE_APPLICATION_OVERLAY from O. It is skipped if permanently dismissed or already
     * showing; both buttons clear dialogShowing and one also stores the dismissal.
     */
    private void showOopsDialog() {
        if (!prefs.isOopsDismissed() && !this.dialogShowing) {
            this.dialogShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this.appContext, R.style.AppCompatAlertDialogStyle);
            builder.setTitle("Oops");
            builder.setCancelable(false);
            builder.setMessage(this.getResources().getString(R.string.oops_message));
            builder.setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.setOopsDismissed(true);
                    dialogShowing = false;
                }
            });
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogShowing = false;
                }
            });
            AlertDialog dialog = builder.create();
            int windowType;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            dialog.getWindow().setType(windowType);
            dialog.show();
        }

    }

    /**
     * Acts only while playing and when the screen-off delay preference is 0 or less: it marks the
     * screen off, may warn, pauses the page and hands over to the playback helper.
     */
    private void onScreenOff() {
        if (this.isPlaying && this.prefs.getScreenOffDelay() <= 0) {
            this.screenTurnedOff = true;
            this.showOopsDialog();
            this.pauseVideo();
            this.updateHelperState();
        }
    }

    /**
     * Collects the app's custom player actions plus screen on and off into one filter so
     * actionReceiver handles them all.
     */
    public void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.videotube.playings.ACTION_UPDATE_SEEKBAR");
        filter.addAction("action.videotube.playings.ACTION_ITEM_LISTVIEW_CLICKED");
        filter.addAction("action.videotube.playings.INTENT_FLOAT_SHOW");
        filter.addAction("action.videotube.playings.ACTION_NOTIFICATION_CLOSE");
        filter.addAction("action.videotube.playings.ACTION_SHOW_MESSAGE");
        filter.addAction("action.videotube.playings.ACTION_PLAY_THIS_POSITION");
        filter.addAction("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE");
        filter.addAction("action.videotube.playings.INTENT_CURRENT_TRACK_PLAYING");
        filter.addAction("action.videotube.playings.INTENT_PLAYER_SIZE_CHANGED");
        filter.addAction("action.videotube.playings.INTENT_SLEEP_TIMER_END");
        filter.addAction("action.videotube.playings.INTENT_SLEEP_TIMER_START");
        filter.addAction("action.videotube.playings.INTENT_SLEEP_TIMER_CLOSE_APP");
        filter.addAction("action.videotube.playings.INTENT_VIDEO_QUALITY_CHANGED");
        filter.addAction("action.videotube.playings.INTENT_HIDE_FLOATING_FOR_SHOW_ADS");
        filter.addAction("action.videotube.playings.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        AppUtils.registerAppReceiver(this, this.actionReceiver, filter);
    }

    /**
     * Dispatches by action string. Screen-on is received but ignored, and the rest call the
     * service methods that match.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Loads the page on first use, then shows the window, takes the playlist from
            // videoLists, plays videoPosition (default 0) and relayouts; if the page is not ready
            // yet, the load happens later from message 9.
            if ("action.videotube.playings.ACTION_ITEM_LISTVIEW_CLICKED".equals(action)) {
                if (PlayerServiceSearchOnline.this.prefs.isMainActivityOpen()) {
                    PlayerServiceSearchOnline.this.prefs.setFloatingShown(true);
                }
                if (!PlayerServiceSearchOnline.this.playerReady) {
                    PlayerServiceSearchOnline.this.loadPlayerPage();
                }
                if (PlayerServiceSearchOnline.this.getAppContext() != null) {
                    PlayerServiceSearchOnline.this.floatingRoot.setVisibility(View.VISIBLE);
                    PlayerServiceSearchOnline.this.playlist = intent.getParcelableArrayListExtra("videoLists");
                    int videoPosition = intent.getIntExtra("videoPosition", 0);
                    PlayerServiceSearchOnline.this.setPlaylist(PlayerServiceSearchOnline.this.playlist);
                    PlayerServiceSearchOnline.this.playVideoAt(videoPosition);
                    PlayerServiceSearchOnline.this.updateLayout();
                }
            } else if ("action.videotube.playings.INTENT_FLOAT_SHOW".equals(action)) {
                // Only acts when the stored mode is above floatingMode, that is when the player is
                // full screen, and then follows the same orientation rules as the back button.
                if (PlayerServiceSearchOnline.this.prefs.getFloatingMode() > PlayerServiceSearchOnline.this.floatingMode) {
                    if (PlayerServiceSearchOnline.this.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (AppUtils.isAutoRotateEnabled(PlayerServiceSearchOnline.this.getApplicationContext())) {
                            PlayerServiceSearchOnline.this.prefs.setMode(PlayerServiceSearchOnline.this.floatingMode);
                            PlayerServiceSearchOnline.this.fullScreen = false;
                            PlayerServiceSearchOnline.this.prefs.setFullScreen(false);
                            PlayerServiceSearchOnline.this.sendBroadcast(new Intent("action.videotube.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                            PlayerServiceSearchOnline.this.sendBroadcast(new Intent("action.videotube.playings.INTENT_BACK_ROTATE_SCREEN"));
                            PlayerServiceSearchOnline.this.updateLayout();
                        } else {
                            PlayerServiceSearchOnline.this.sendFullScreenIntent(true);
                        }
                    } else {
                        PlayerServiceSearchOnline.this.prefs.setMode(PlayerServiceSearchOnline.this.floatingMode);
                        PlayerServiceSearchOnline.this.fullScreen = false;
                        PlayerServiceSearchOnline.this.prefs.setFullScreen(false);
                        PlayerServiceSearchOnline.this.sendBroadcast(new Intent("action.videotube.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                        PlayerServiceSearchOnline.this.updateLayout();
                    }
                    PlayerServiceSearchOnline.this.sendBroadcast(new Intent("action.videotube.playings.INTENT_SHOW_ADS_BACK_PLAYER"));
                }
            } else if ("action.videotube.playings.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                // Closing from the notification hides the window if the main activity is open and
                // otherwise stops the service.
                PlayerServiceSearchOnline.this.resetPlayer(PlayerServiceSearchOnline.this.prefs.isMainActivityOpen());
            } else {
                if (!action.equals(Intent.ACTION_SCREEN_ON)) {
                    if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        PlayerServiceSearchOnline.this.onScreenOff();
                    } else if ("action.videotube.playings.ACTION_SHOW_MESSAGE".equals(action)) {
                        String show = intent.getStringExtra("show");
                        String name = intent.getStringExtra("name");
                        PlayerServiceSearchOnline.this.showToast(show + " " + name);
                    } else if ("action.videotube.playings.ACTION_PLAY_THIS_POSITION".equals(action)) {
                        // Sent by queue row clicks; the position indexes the current playlist.
                        PlayerServiceSearchOnline.this.currentIndex = intent.getIntExtra("videoPosition", 0);
                        PlayerServiceSearchOnline.this.playVideoAt(PlayerServiceSearchOnline.this.currentIndex);
                    } else if ("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE".equals(action)) {
                        PlayerServiceSearchOnline.this.applyColorStyle();
                    } else if ("action.videotube.playings.INTENT_VIDEO_QUALITY_CHANGED".equals(action)) {
                        if (PlayerServiceSearchOnline.this.prefs.isHdQuality()) {
                            PlayerServiceSearchOnline.this.qualityButton.setImageResource(R.drawable.icon_sd);
                            PlayerServiceSearchOnline.this.prefs.setHdQuality(false);
                        } else {
                            PlayerServiceSearchOnline.this.qualityButton.setImageResource(R.drawable.icon_hd);
                            PlayerServiceSearchOnline.this.prefs.setHdQuality(true);
                        }
                        PlayerServiceSearchOnline.this.setQuality(PlayerServiceSearchOnline.this.prefs.isHdQuality());

                    } else if ("action.videotube.playings.INTENT_PLAYER_SIZE_CHANGED".equals(action)) {
                        PlayerServiceSearchOnline.this.updateLayout();
                    } else if ("action.videotube.playings.INTENT_CURRENT_TRACK_PLAYING".equals(action)) {
                        if (PlayerServiceSearchOnline.this.queueAdapter != null) {
                            PlayerServiceSearchOnline.this.queueAdapter.notifyDataSetChanged();
                        }
                    } else if (action.equals("action.videotube.playings.INTENT_SLEEP_TIMER_END")) {
                        PlayerServiceSearchOnline.this.cancelSleepTimer();
                    } else if (action.equals("action.videotube.playings.INTENT_SLEEP_TIMER_CLOSE_APP")) {
                        PlayerServiceSearchOnline.this.resetPlayer(false);
                    } else if (action.equals("action.videotube.playings.INTENT_SLEEP_TIMER_START")) {
                        PlayerServiceSearchOnline.this.startSleepTimer();
                    } else if ("action.videotube.playings.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE".equals(action)) {
                        // Resumes only when the window was hidden for an ad and something is
                        // loaded; the flag is cleared either way.
                        if ((PlayerServiceSearchOnline.this.hiddenForAds) && (PlayerServiceSearchOnline.this.currentVideo != null)) {
                            PlayerServiceSearchOnline.this.playVideo();
                            PlayerServiceSearchOnline.this.floatingRoot.setVisibility(View.VISIBLE);
                        }
                        PlayerServiceSearchOnline.this.hiddenForAds = false;
                    } else if ("action.videotube.playings.INTENT_HIDE_FLOATING_FOR_SHOW_ADS".equals(action)) {
                        if (PlayerServiceSearchOnline.this.currentVideo != null) {
                            PlayerServiceSearchOnline.this.pauseVideo();
                        }
                        PlayerServiceSearchOnline.this.hiddenForAds = true;
                        PlayerServiceSearchOnline.this.floatingRoot.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Resets and stops playback, unregisters the receiver (a failure is printed and ignored),
     * removes the overlay, stops ServiceFloating, clears the shown flag and unregisters hardware
     * keys.
     */
    public void onDestroy() {
        super.onDestroy();
        this.resetPlayer(false);

        try {
            if (this.actionReceiver != null) {
                this.unregisterReceiver(this.actionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.floatingRoot != null) {
            this.windowManager.removeView(this.floatingRoot);
        }
        this.stopService(new Intent(this, ServiceFloating.class));
        this.prefs.setFloatingShown(false);
        this.releaseHelper();
        hardwareReceiver.unregister();
        hardwareReceiver = null;
    }

    /**
     * Stops the page and then the service itself; used by resetPlayer when the window is not just
     * hidden.
     */
    public void stopAndClose() {
        this.stopPlayerAll();
        this.stopSelf();
    }

    public void stopPlayback() {
        this.stopPlayerAll();
    }

    /**
     * Does nothing until the page is ready; otherwise stops the current video and loads the
     * current item's id.
     */
    private void reloadCurrentVideo() {
        if (!this.playerReady) {
            return;
        }
        this.stopPlayerAll();
        if (this.currentVideo != null) {
            this.loadVideo(this.currentVideo.getVideoId());
        }

    }

    /**
     * Records the id first so progress reports can be matched to it, then passes the id to the
     * page as an escaped string literal.
     */
    public void loadVideo(String videoId) {
        this.currentVideoId = videoId;
        this.webView.loadUrl(String.format(Locale.US, "javascript:loadVideo(%s);", toJsStringLiteral(videoId)));
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length() + 2);
        builder.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
                builder.append(c);
            } else {
                builder.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        builder.append('"');
        return builder.toString();
    }

    public void playVideo() {
        this.webView.loadUrl("javascript:playVideo();");
    }

    public void pauseVideo() {
        this.webView.loadUrl("javascript:pauseVideo();");
    }

    public void stopVideo() {
        this.webView.loadUrl("javascript:stopVideo();");
    }

    /**
     * Seconds are formatted as a plain integer, giving for example javascript:seekTo(65).
     */
    public void seekToSeconds(int seconds) {
        this.webView.loadUrl(String.format(Locale.US, "javascript:seekTo(%d)", seconds));
    }

    /**
     * Sends the current screen width as a quoted string plus the HD flag, for example
     * javascript:setQuality("1080", true);.
     */
    public void setQuality(boolean hd) {
        this.displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
        int width = this.displayMetrics.widthPixels;
        this.webView.loadUrl(String.format(Locale.US, "javascript:setQuality(\"%s\", %b);",
                width, hd));
    }

    /**
     * Decides from isPlaying, the last state the page reported, rather than querying the page.
     */
    public void togglePlayPause() {
        if (this.isPlaying) {
            this.pauseVideo();
        } else {
            this.playVideo();
        }
    }

    public void stopPlayerAll() {
        this.stopVideo();
    }

    /**
     * Integer division truncates, so 1999 ms seeks to 1 s.
     */
    public void seekToMillis(int millis) {
        this.seekToSeconds(millis / 1000);
    }

    /**
     * Plays a playlist item by index. Index -1 wraps to the last item and index size wraps to 0,
     * but only in repeat mode 2; otherwise it returns with nothing changed. With 5 items in mode
     * 2, next from index 4 asks for 5 and plays 0. currentVideo and currentIndex are set before
     * reloadCurrentVideo and prepareVideo because both read them.
     */
    public void playVideoAt(int position) {
        this.videoPrepared = false;
        if (position < 0) {
            if (this.prefs.getRepeatMode() == 2) {
                this.currentIndex = this.playlist.size() - 1;
                this.playVideoAt(this.currentIndex);
            }
            return;
        }
        if (position == this.playlist.size()) {
            if (this.prefs.getRepeatMode() == 2) {
                this.currentIndex = 0;
                this.playVideoAt(this.currentIndex);
            }
            return;

        }

        this.currentVideo = this.playlist.get(position);
        this.prefs.setLastVideoId(this.currentVideo.getVideoId());
        this.sendBroadcast(new Intent("action.videotube.playings.INTENT_CURRENT_TRACK_PLAYING"));
        this.currentIndex = position;
        this.reloadCurrentVideo();
        this.prepareVideo();
        this.videoActive = true;
        this.updateHelperState();
    }

    /**
     * Prepares the views for a new item: saves history, resets labels and bars, schedules message
     * 2, refreshes icons and the queue highlight, and in landscape starts the control auto-hide.
     */
    private void prepareVideo() {
        this.recordHistory();
        this.resetPlayerViews();
        this.scheduleHide();
        this.updateQualityIcon();

        this.updateModeIcons();
        this.highlightVideo(this.currentVideo);
        if (this.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.uiHandler.removeMessages(1);
            this.uiHandler.sendEmptyMessageDelayed(1, this.controlsHideDelay);
        } else {
            this.uiHandler.removeMessages(1);
        }
    }

    /**
     * Clears progress and shows the play icon until the page reports playing; concatenating with
     * "" shows a null title or author as the text null.
     */
    private void resetPlayerViews() {
        this.currentTimeText.setText("00:00");
        this.timeText.setText("00:00/00:00");
        this.totalTimeText.setText("00:00");
        this.seekBar.setProgress(0);
        this.landscapeSeekBar.setProgress(0);
        this.playPauseButton.setImageResource(R.drawable.icon_play);
        this.landscapePlayPauseButton.setImageResource(R.drawable.icon_play);
        this.titleTopText.setText("" + this.currentVideo.getTitle());
        this.titleBottomText.setText("" + this.currentVideo.getTitle());
        this.authorText.setText("" + this.currentVideo.getAuthor());
    }

    /**
     * Stamps the video with the play counter before incrementing it, so later plays carry higher
     * values; a known id is updated, a new one saved, and history views are told to refresh.
     */
    public void recordHistory() {
        this.getCurrentVideo().setHistory(this.prefs.getPlayCount());
        if (this.videoManager.hasVideo(this.getCurrentVideo().getVideoId())) {
            this.videoManager.updateHistory(this.getCurrentVideo());
        } else {
            this.videoManager.save(this.getCurrentVideo());
        }

        this.prefs.setPlayCount(this.prefs.getPlayCount() + 1);
        this.sendBroadcast(new Intent("action.videotube.playings.ACTION_REFRESH_HISTORY"));
    }

    /**
     * With a non-empty playlist, repeat mode 1 replays the same index, shuffle picks a random
     * index that may equal the current one, and otherwise the index advances by one, wrapping only
     * as playVideoAt allows.
     */
    public void playNextVideo() {
        if ((this.playlist != null) && (this.playlist.size() > 0)) {
            if ((this.prefs.getRepeatMode()) == 1) {
                this.playVideoAt(this.currentIndex);
            } else {
                if (this.prefs.isShuffle()) {
                    this.currentIndex = this.random.nextInt(this.playlist.size());
                    this.playVideoAt(this.currentIndex);
                } else {
                    this.playVideoAt(this.currentIndex + 1);
                }
            }
        }
    }

    /**
     * Unlike next, repeat mode 1 is not consulted: shuffle picks a random index, otherwise the
     * index steps back one.
     */
    public void playPreviousVideo() {
        if ((this.playlist != null) && (this.playlist.size() > 0)) {
            if (this.prefs.isShuffle()) {
                this.currentIndex = this.random.nextInt(this.playlist.size());
                this.playVideoAt(this.currentIndex);
            } else {
                this.playVideoAt(this.currentIndex - 1);
            }
        }
    }

    /**
     * Returns a new empty VideoObject when the playlist is null or empty or the index is past its
     * end; otherwise currentVideo, which can be null after a reset.
     */
    public VideoObject getCurrentVideo() {
        if ((this.playlist != null) && (this.playlist.size() > 0) && (this.currentIndex < this.playlist.size())) {
            return this.currentVideo;
        }
        return new VideoObject();
    }

    /**
     * Marks a hide as pending and restarts message 2 at 4 s; the handler clears the flag when it
     * fires.
     */
    private void scheduleHide() {
        this.hidePending = true;
        this.uiHandler.removeMessages(2);
        this.uiHandler.sendEmptyMessageDelayed(2, 4000);
    }

    private void onControlsTimeout() {

    }


    /**
     * Hides the top bar and only the bottom bar for the current orientation.
     */
    public void hideControls() {
        this.controlsShown = false;
        this.topLayout.setVisibility(View.GONE);
        if (!this.isLandscape) {
            this.bottomLayout.setVisibility(View.GONE);
        } else {
            this.landscapeBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Showing restarts the auto-hide timer, so controls stay up for controlsHideDelay after the
     * last show.
     */
    public void showControls() {
        this.controlsShown = true;
        this.topLayout.setVisibility(View.VISIBLE);
        if (!this.isLandscape) {
            this.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            this.landscapeBottomLayout.setVisibility(View.VISIBLE);
        }
        this.uiHandler.removeMessages(1);
        this.uiHandler.sendEmptyMessageDelayed(1, this.controlsHideDelay);
    }

    /**
     * Loads the current id only when it is not empty, so an empty placeholder video sends nothing
     * to the page.
     */
    private void loadCurrentVideoIfReady() {
        if (this.getCurrentVideo() != null && !TextUtils.isEmpty(this.getCurrentVideo().getVideoId())) {
            this.loadVideo(this.getCurrentVideo().getVideoId());
        }
    }

    /**
     * Holds the service weakly and drops messages once it is gone. Codes: 1 hides controls, 2 ends
     * the pending-hide window, 4 plays next, 6 shows the error toast and 9 follows page readiness.
     */
    static class UiHandler extends WeakHandler<PlayerServiceSearchOnline> {
        public UiHandler(PlayerServiceSearchOnline service) {
            super(service);
        }

        public void handleMessage(Message msg) {
            PlayerServiceSearchOnline service = this.get();
            if (service == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    service.hideControls();
                    break;
                case 2:
                    service.onControlsTimeout();
                    service.hidePending = false;
                    break;
                case 4:
                    service.handleNext();
                    break;
                case 6:
                    Toast.makeText(service.appContext, "Video error. Player will auto play next video!", Toast
                            .LENGTH_SHORT).show();
                    break;
                // Sent once the page is ready: removes the black overlay and loads whatever video
                // was chosen before readiness.
                case 9:
                    service.blackOverlay.setVisibility(View.GONE);
                    service.loadCurrentVideoIfReady();
                    break;
            }
        }

    }

    /**
     * Returns a tiny 2x1 bitmap when the default poster is null or throws, so the WebView never
     * gets a null poster.
     */
    class PlayerChromeClient extends WebChromeClient {
        public Bitmap getDefaultVideoPoster() {
            Bitmap poster = null;
            try {
                poster = super.getDefaultVideoPoster();
            } catch (Exception e) {

            }
            if (poster == null) {
                poster = Bitmap.createBitmap(2, 1, Bitmap.Config.RGB_565);
            }
            return poster;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    }

    public class PlayerWebViewClient extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true keeps the WebView on the player page; a device with no app for the link
         * makes startActivity fail, and that error is dropped.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A followed link opens outside: only the player page keeps the JavaScript bridge.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Methods called by the page script. They run off the UI thread, so they only set flags or
     * post messages to the handlers instead of touching views.
     */
    class PlayerJsBridge {
        public PlayerJsBridge(PlayerServiceSearchOnline service) {
            this.owner = service;
        }

        /**
         * Lets the page branch on Android versions below KitKat.
         */
        @JavascriptInterface
        public boolean isPreKitKat() {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        }

        /**
         * The page reports seconds; they are converted to milliseconds for the seek bars, for
         * example 42 s becomes 42000, and zero positions are not forwarded.
         */
        @JavascriptInterface
        public void onCurrentTimeChanged(long currentPosition, long duration) {
            // currentVideo is null once the player was reset
            if (PlayerServiceSearchOnline.this.currentVideo != null && PlayerServiceSearchOnline.this.currentVideo
                    .getVideoId().equals(PlayerServiceSearchOnline.this.currentVideoId)) {
                if (currentPosition > 0) {
                    PlayerServiceSearchOnline.this.sendPlayerMessage(8, (int) currentPosition * 1000, (int) duration *
                            1000);
                }
            }
        }

        /**
         * Marks the page usable and asks the UI thread to load the pending video through message
         * 9.
         */
        @JavascriptInterface
        public void onPlayerReady() {
            PlayerServiceSearchOnline.this.playerReady = true;
            PlayerServiceSearchOnline.this.uiHandler.sendEmptyMessage(9);
        }

        /**
         * Any page error shows a toast and moves on to the next item.
         */
        @JavascriptInterface
        public void onPlayerError(String error) {
            PlayerServiceSearchOnline.this.uiHandler.sendEmptyMessage(6);
            PlayerServiceSearchOnline.this.uiHandler.sendEmptyMessage(4);
        }

        /**
         * Passes the page's state code through unchanged as message type 7.
         */
        @JavascriptInterface
        public void onPlayerStateChanged(int state) {
            PlayerServiceSearchOnline.this.sendPlayerMessage(7, state, 0);
        }

        @JavascriptInterface
        public void onSizeScreen(int width, int height) {
        }

        private PlayerServiceSearchOnline owner;
    }

    /**
     * Packs a message type, a value (a state code or a position in ms) and a total time into a
     * bundle for stateHandler, which runs them on the main thread.
     */
    public void sendPlayerMessage(int messageType, int value, int totalTime) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("message1", messageType);
        bundle.putInt("state", value);
        bundle.putInt("totaltime", totalTime);
        message.setData(bundle);
        this.stateHandler.sendMessage(message);
    }

    // applies player state and progress reported by the web player
    final Handler stateHandler = new Handler() {

        // Type 7 carries a page state code and type 8 carries progress in ms.
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (data.getInt("message1")) {
                case 7:
                    switch (data.getInt("state")) {
                        case -1:
                            PlayerServiceSearchOnline.this.updatePlayPauseIcon(false);
                            PlayerServiceSearchOnline.this.loadingProgress.setVisibility(View.VISIBLE);
                            break;
                        // Code 0 shows the play icon and moves to the next item under the current
                        // repeat and shuffle rules.
                        case 0:
                            PlayerServiceSearchOnline.this.updatePlayPauseIcon(false);
                            PlayerServiceSearchOnline.this.handleNext();

                            break;
                        // Code 1 is the only one that hides the spinner and shows the pause icon.
                        case 1:
                            PlayerServiceSearchOnline.this.updatePlayPauseIcon(true);
                            PlayerServiceSearchOnline.this.loadingProgress.setVisibility(View.GONE);
                            PlayerServiceSearchOnline.this.updateHelperState();
                            break;
                        case 2:
                            PlayerServiceSearchOnline.this.updatePlayPauseIcon(false);
                            PlayerServiceSearchOnline.this.loadingProgress.setVisibility(View.VISIBLE);
                            PlayerServiceSearchOnline.this.updateHelperState();
                            break;
                        case 3:
                            PlayerServiceSearchOnline.this.loadingProgress.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            PlayerServiceSearchOnline.this.updatePlayPauseIcon(false);
                            break;
                        default:
                    }
                    break;
                // The maximum is set before the progress so a position past the old maximum is not
                // clamped.
                case 8:
                    int position = data.getInt("state");
                    PlayerServiceSearchOnline.this.totalDuration = data.getInt("totaltime");
                    PlayerServiceSearchOnline.this.seekBar.setMax(PlayerServiceSearchOnline.this.totalDuration);
                    PlayerServiceSearchOnline.this.landscapeSeekBar.setMax(PlayerServiceSearchOnline.this.totalDuration);
                    PlayerServiceSearchOnline.this.updateProgress(position);
                    break;
            }

        }
    };

    /**
     * Updates both bars and all three time labels together so portrait and landscape stay in step.
     */
    private void updateProgress(int ms) {
        String currentTime = CountFormatter.formatTime(ms);
        String totalTime = CountFormatter.formatTime(this.totalDuration);
        this.currentTimeText.setText(currentTime);
        this.totalTimeText.setText(totalTime);
        this.seekBar.setProgress(ms);
        this.landscapeSeekBar.setProgress(ms);
        this.updateTimeText(ms, this.totalDuration);
    }

    private void setupUpNext(View view) {
        this.upNextHelper = new RemotePlaylistSource(this);
        this.upNextFrame = view.findViewById(R.id.frameUpnext);
        this.bindUpNextList(view);
    }

    /**
     * A row click is broadcast as ACTION_PLAY_THIS_POSITION rather than calling playVideoAt
     * directly, so it takes the same path as other senders.
     */
    private void bindUpNextList(View view) {
        this.upNextTitle =  view.findViewById(R.id.txt_upnext);
        this.upNextList = view.findViewById(R.id.listview_upnext);
        this.queueAdapter = new QueueAdapter(this.appContext);
        this.upNextList.setAdapter(this.queueAdapter);
        this.upNextList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int videoPosition, long id) {
                Intent intent = new Intent("action.videotube.playings.ACTION_PLAY_THIS_POSITION");
                intent.putExtra("videoPosition", videoPosition);
                PlayerServiceSearchOnline.this.appContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * The adapter keeps the same list object as playlist, so row positions match playlist indices.
     */
    private void setPlaylist(ArrayList<VideoObject> array) {
        this.queueAdapter.setVideos(array);
    }

    /**
     * Returns 0 when the id is absent, so an unknown video highlights the first row.
     */
    public int indexOfVideo(String videoId) {
        return this.queueAdapter.findIndex(videoId);

    }

    /**
     * Highlights the row of the given video and scrolls it into view.
     */
    public void highlightVideo(VideoObject model) {
        int position = this.indexOfVideo(model.getVideoId());
        this.queueAdapter.setSelected(position);
        this.smoothScrollTo(position);
    }

    /**
     * Posting lets the scroll run after the list has processed the data change from setSelected.
     */
    public void smoothScrollTo(int position) {
        this.upNextList.post(new Runnable() {
            public void run() {
                PlayerServiceSearchOnline.this.upNextList.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * Adapter for the up-next queue; it renders the shared playlist and marks the selected row.
     */
    public class QueueAdapter extends BaseAdapter {
        private int selectedPosition;
        Context context;
        private ArrayList<VideoObject> videos;
        private ThemeColors colorScheme;

        public QueueAdapter(Context context) {
            // -1 means no row is highlighted until setSelected runs.
            this.selectedPosition = -1;
            this.context = context;
            this.colorScheme = PlayerServiceSearchOnline.this.prefs.getThemeColors();
        }

        public ArrayList<VideoObject> getVideoList() {
            return this.videos;
        }

        public void setVideos(ArrayList<VideoObject> videos) {
            this.videos = videos;
            this.notifyDataSetChanged();
        }

        public void setSelected(int position) {
            this.selectedPosition = position;
            this.notifyDataSetChanged();
        }

        /**
         * Returns the first index whose id equals the argument, and 0 for an empty list or no
         * match; the list must have been set.
         */
        public int findIndex(String videoId) {

            if (this.getVideoList().size() > 0) {
                for (int i = 0; i < this.getVideoList().size(); i++) {
                    if (this.getVideoList().get(i).getVideoId().equals(videoId)) {
                        return i;
                    }
                }
            }
            return 0;
        }

        /**
         * A null list shows as empty.
         */
        public int getCount() {
            return this.getVideoList() == null ? 0 : this.getVideoList().size();
        }

        public Object getItem(int position) {
            return this.getVideoList().get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through ViewHolder, so every bound field is set again on each call. The date
         * shows raw or hidden when the date mode is above 0 and formatted otherwise; the view
         * label is hidden at 0, a live status shows a dot and LIVE in place of the duration, and
         * the selected row gets the divider color.
         */
        @SuppressLint("InflateParams")

        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            final VideoObject model;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.row_video_queue_adapter, null);
                holder = new ViewHolder();
                holder.thumb = view.findViewById(R.id.img_thumb);
                holder.titleText = view.findViewById(R.id.txt_name);
                holder.authorText = view.findViewById(R.id.txt_author);
                holder.viewCountText = view.findViewById(R.id.txt_view);
                holder.durationText = view.findViewById(R.id.txt_duration);
                holder.dateText = view.findViewById(R.id.txt_date);
                holder.optionButton = view.findViewById(R.id.btn_option);
                holder.liveDot = view.findViewById(R.id.img_dot);
                holder.rowRoot = view.findViewById(R.id.view_root);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if ((this.getVideoList() != null) && (this.getVideoList().size() > 0)) {
                model = this.getVideoList().get(position);
                holder.titleText.setText(model.getTitle());
                holder.authorText.setText(model.getAuthor());
                String views, publishedDate = model.getDate();
                if (PlayerServiceSearchOnline.this.prefs.getDateMode() > 0) {
                    if (!TextUtils.isEmpty(publishedDate)) {
                        holder.dateText.setVisibility(View.VISIBLE);
                        holder.dateText.setText(publishedDate);
                    } else {
                        holder.dateText.setVisibility(View.GONE);
                    }

                } else {
                    holder.dateText.setText(AppUtils.formatDate(publishedDate));
                }

                // Plural only above 1, so a count of 1 reads view and a count of 5 reads views.
                if ((model.getViewCount()) > 1) {
                    views = AppUtils.formatViews(model.getViewCount()) + " views";

                } else {
                    views = AppUtils.formatViews(model.getViewCount()) + " view";
                }

                holder.viewCountText.setText(views);
                if (model.getViewCount() > 0) {
                    holder.viewCountText.setVisibility(View.VISIBLE);
                } else {
                    holder.viewCountText.setVisibility(View.GONE);
                }

                if (model.getLiveStatus().contains("live")) {
                    holder.liveDot.setVisibility(View.VISIBLE);
                    holder.durationText.setText("LIVE");
                } else {
                    holder.liveDot.setVisibility(View.GONE);
                    holder.durationText.setText(CountFormatter.formatDuration(model.getDuration()));
                }

                // An empty URL shows the placeholder background instead of starting a load.
                if (!TextUtils.isEmpty(model.getThumbnailUrl())) {
                    Picasso.with(this.context).load(model.getThumbnailUrl()).placeholder(R.drawable
                            .thumb_no_fill_image).error(R.drawable.thumb_no_fill_image).into(holder.thumb);
                } else {
                    holder.thumb.setBackgroundResource(R.drawable.thumb_no_fill_image);
                }

                holder.optionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PlayerServiceSearchOnline.this.showOptionsPopup(v, model);
                    }
                });
                if (this.selectedPosition == position) {
                    holder.rowRoot.setBackgroundColor(ColorResources.getColor(this.context, R.color.divider_color));
                } else {
                    holder.rowRoot.setBackgroundColor(ColorResources.getColor(this.context, R.color.view_content_background));
                }

            }

            return view;
        }

        class ViewHolder {
            ImageView thumb;
            View optionButton;
            TextView titleText;
            TextView dateText;
            TextView authorText;
            TextView viewCountText;
            TextView durationText;
            ImageView liveDot;
            View rowRoot;

            private ViewHolder() {
                super();
            }

        }
    }

    /**
     * Shows a three-item popup anchored to the given view, half the screen wide on tablets and
     * two-thirds on phones: a 1080 px phone gets 720 px. Position 0 opens PlaylistDialog for the
     * video, 1 broadcasts an add-to-playlist request and 2 drops to the small window before
     * sharing.
     */
    private void showOptionsPopup(View v, final VideoObject video) {
        String[] items = new String[]{"Add to favorite", "Add to Playlist", "Share"};
        DisplayMetrics metrics = this.getApplicationContext().getResources().getDisplayMetrics();
        final PopupWindow popup = new PopupWindow(this.appContext);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(ColorResources.getDrawable(this.appContext, R.drawable
                .abc_popup_background_mtrl_mult));
        if (AppUtils.isTablet(this.appContext)) {
            popup.setWidth(metrics.widthPixels / 2);
        } else {
            popup.setWidth(metrics.widthPixels * 2 / 3);
        }

        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = new ListView(this.appContext);
        listView.setDrawSelectorOnTop(true);
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.divider)));
        listView.setDividerHeight(0);
        listView.setAdapter(this.createOptionsAdapter(items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View itemView, int position, long id) {
                switch (position) {

                    case 0:
                        PlaylistDialog.show(PlayerServiceSearchOnline.this.appContext, video);
                        break;
                    case 1:
                        Intent intent = new Intent("action.videotube.playings.INTENT_SHOW_DIALOG_ADD_PLAYLIST");
                        intent.putExtra("videoObject", video);
                        PlayerServiceSearchOnline.this.appContext.sendBroadcast(intent);
                        break;
                    case 2:
                        PlayerServiceSearchOnline.this.prefs.setMode(PlayerServiceSearchOnline.this.floatingMode);
                        PlayerServiceSearchOnline.this.fullScreen = false;
                        PlayerServiceSearchOnline.this.prefs.setFullScreen(false);
                        PlayerServiceSearchOnline.this.sendBroadcast(new Intent("action.videotube.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
                        PlayerServiceSearchOnline.this.updateLayout();
                        AppUtils.shareVideo(PlayerServiceSearchOnline.this.appContext, video);
                        break;
                }

                popup.dismiss();
            }
        });
        popup.setContentView(listView);
        popup.update();
        popup.showAsDropDown(v, -5, 0);
    }

    /**
     * Builds a new black TextView for each row and ignores convertView, which is enough for a
     * three-row popup.
     */
    private ArrayAdapter<String> createOptionsAdapter(String[] items) {
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = new TextView(PlayerServiceSearchOnline.this);
                textView.setText(this.getItem(position));
                textView.setTag(position);
                textView.setTextSize(16);
                textView.setPadding(40, 40, 10, 40);
                textView.setTextColor(Color.BLACK);
                return textView;
            }

        };
    }

    public void releaseHelper() {
        this.playbackHelper.release();
    }

    public void startHelper() {
        this.playbackHelper.load(this.getCurrentVideo(), true, true);

    }

    /**
     * Only while a video is active: after the screen went off it calls startHelper, otherwise it
     * loads with both flags false.
     */
    public void updateHelperState() {
        if (this.videoActive) {
            if (this.screenTurnedOff) {
                this.startHelper();
            } else {
                this.playbackHelper.load(this.getCurrentVideo(), false, false);
            }
        }
    }

    @Override
    public void onRecentAppsPressed() {
    }

    /**
     * Pressing home drops to the small window, with the same steps as the back button in portrait,
     * and also resets the date mode preference.
     */
    @Override
    public void onHomePressed() {
        this.prefs.setDateMode(false);
        this.prefs.setMode(this.floatingMode);
        this.fullScreen = false;
        this.prefs.setFullScreen(false);
        this.sendBroadcast(new Intent("action.videotube.playings.INTENT_CHANGE_STATUSBAR_COLOR"));
        this.updateLayout();

    }

    /**
     * Cycles 0 to 1 to 2 and back to 0; any other stored value moves to 1.
     */
    private void cycleRepeatMode() {
        if (this.prefs.getRepeatMode() == 2) {
            this.prefs.setRepeatMode(0);

        } else if (this.prefs.getRepeatMode() == 1) {
            this.prefs.setRepeatMode(2);
        } else {
            this.prefs.setRepeatMode(1);
        }
        this.updateModeIcons();
    }

    private void toggleShuffle() {
        if (this.prefs.isShuffle()) {
            this.prefs.setShuffle(false);
        } else {
            this.prefs.setShuffle(true);
        }
        this.updateModeIcons();
    }

    /**
     * The portrait shuffle and repeat icons are tinted with the accent color when active and gray
     * 0xFFCDCDCD when off; the landscape shuffle uses its selected state and the landscape repeat
     * only swaps images.
     */
    private void updateModeIcons() {
        ThemeColors colorScheme = this.prefs.getThemeColors();

        if (this.prefs.isShuffle()) {
            this.shuffleButton.setImageResource(R.drawable.icon_shuffle_white);
            this.shuffleButton.setColorFilter(colorScheme.getAccentColor());
            this.landscapeShuffleButton.setSelected(true);
        } else {

            this.shuffleButton.setImageResource(R.drawable.icon_shuffle_alpha);
            this.shuffleButton.setColorFilter(0xFFCDCDCD);
            this.landscapeShuffleButton.setSelected(false);

        }
        if (this.prefs.getRepeatMode() == 2) {
            this.repeatButton.setImageResource(R.drawable.icon_repeat_white);
            this.repeatButton.setColorFilter(colorScheme.getAccentColor());
            this.landscapeRepeatButton.setImageResource(R.drawable.icon_repeat_white);
        } else if (this.prefs.getRepeatMode() == 1) {
            this.repeatButton.setImageResource(R.drawable.icon_repeat_one_white);
            this.repeatButton.setColorFilter(colorScheme.getAccentColor());
            this.landscapeRepeatButton.setImageResource(R.drawable.icon_repeat_one_white);
        } else {
            this.repeatButton.setImageResource(R.drawable.icon_repeat_alpha);
            this.repeatButton.setColorFilter(0xFFCDCDCD);
            this.landscapeRepeatButton.setImageResource(R.drawable.icon_repeat_alpha);
        }
    }

    /**
     * Tints the portrait buttons and the portrait seek bar with the theme accent, then refreshes
     * the mode icons, which read the same colors.
     */
    private void applyColorStyle() {
        ThemeColors colors = this.prefs.getThemeColors();
        this.upNextTitle.setBackground(AppUtils.createTitleBackground(ColorResources.getColor(this.appContext, R.color.view_content_background), colors.getAccentColor()));

        this.nextButton.setColorFilter(colors.getAccentColor());
        this.backButton.setColorFilter(colors.getAccentColor());
        this.playPauseButton.setColorFilter(colors.getAccentColor());
        this.qualityButton.setColorFilter(colors.getAccentColor());
        this.optionButton.setColorFilter(colors.getAccentColor());
        this.seekBar.getProgressDrawable()
                .setColorFilter(colors.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        this.seekBar.getThumb().setColorFilter(colors.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        this.updateModeIcons();
    }

    /**
     * Main-thread handler that runs the one-second countdown ticks.
     */
    final Handler timerHandler = new Handler();

    /**
     * Truncates, so 90000 ms gives 1 minute.
     */
    public int toMinutes(int millis) {
        return millis / 60000;
    }

    int sleepRemaining = 0;

    /**
     * Starts from the stored timer value and, every second while sleepTimerActive holds, subtracts
     * 1000 and broadcasts the rest: 300000 shows five minutes, then 299000 is sent after one
     * second.
     */
    private void startSleepCountdown() {
        this.sleepRemaining = this.prefs.getTimerValue();
        Toast.makeText(this.getApplicationContext(), "The app will auto close in about " + this.toMinutes(this
                .sleepRemaining) + " minutes from now!", Toast.LENGTH_SHORT).show();


        this.timerHandler.postDelayed(new Runnable() {
            public void run() {
                if (PlayerServiceSearchOnline.this.sleepTimerActive) {
                    PlayerServiceSearchOnline.this.sleepRemaining -= 1000;
                    PlayerServiceSearchOnline.this.sendTimerRemaining(PlayerServiceSearchOnline.this.sleepRemaining);
                    PlayerServiceSearchOnline.this.timerHandler.postDelayed(this, 1000);
                } else {
                    PlayerServiceSearchOnline.this.timerHandler.removeCallbacks(this);
                    PlayerServiceSearchOnline.this.sendTimerRemaining(PlayerServiceSearchOnline.this.sleepRemaining);
                }

            }
        }, 1000);
    }

    /**
     * Only positive values are stored and broadcast, so nothing is sent once the countdown reaches
     * 0.
     */
    private void sendTimerRemaining(int remain) {
        if (remain > 0) {
            this.prefs.setSleepTimerRemaining(remain);
            Intent intent = new Intent("action.videotube.playings.INTENT_TIMER_SENDER");
            intent.putExtra("timer", remain);
            this.sendBroadcast(intent);
        }
    }

    /**
     * Cancels any earlier timer and pending ticks, starts the countdown, then a thread that sleeps
     * the full duration; values of 1000 ms or less start no thread, so only the countdown runs.
     */
    private void startSleepTimer() {

        if (this.sleepTimer != null) {
            this.sleepTimer.setCancelled(true);
            this.sleepTimer = null;
        }
        this.timerHandler.removeCallbacksAndMessages(null);
        this.sleepTimerActive = true;
        this.startSleepCountdown();
        int sleepMillis = this.prefs.getTimerValue();

        if (sleepMillis > 1000) {
            this.sleepTimer = new SleepTimer(sleepMillis);
            this.sleepThread = new Thread(this.sleepTimer);
            this.sleepThread.start();
        }
    }

    /**
     * Acts only when a thread timer exists: it flags it cancelled, stops the countdown at its next
     * tick and stores the timer as off.
     */
    public void cancelSleepTimer() {
        if (this.sleepTimer != null) {
            this.sleepTimer.setCancelled(true);
            this.sleepTimer = null;
            this.sleepTimerActive = false;
            this.prefs.setSleepTimerOn(false);
        }
    }

    /**
     * Cancellation is a flag checked after the sleep ends, not an interrupt, so the thread always
     * sleeps the whole time. If it was not cancelled and the timer is enabled, it broadcasts the
     * close-app action, which the receiver handles with resetPlayer(false).
     */
    class SleepTimer implements Runnable {
        private long sleepMillis;
        private boolean cancelled;

        public SleepTimer(long time) {
            this.cancelled = false;
            this.sleepMillis = time;
        }

        public void setCancelled(boolean state) {
            this.cancelled = state;
        }

        public void run() {
            try {
                Thread.sleep(this.sleepMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if ((!this.cancelled) && PlayerServiceSearchOnline.this.prefs.isTimerEnabled()) {
                PlayerServiceSearchOnline.this.prefs.setSleepTimerOn(false);
                PlayerServiceSearchOnline.this.sendBroadcast(new Intent("action.videotube.playings.INTENT_SLEEP_TIMER_CLOSE_APP"));
            }
        }
    }

    /**
     * Empty binder returned by onBind; it exposes no methods.
     */
    public class LocalBinder extends Binder {
    }
}
