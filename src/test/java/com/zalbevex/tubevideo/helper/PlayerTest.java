/*
 * Drives the floating player end to end. play launches MainActivity once and starts the services
 * it recorded. It then picks the player service by player_type, and gets the floating window root
 * by reflection, the WebView shadow, the JavaScript bridge the player registered, and the up-next
 * list. Tests then tap Top-tab rows, call bridge methods as the page would, and check the
 * javascript: URLs loaded into the WebView, the floating window's views, the preferences and the
 * broadcasts. Broadcast intents are cleared at fixed points so that sent() and started() report
 * only what happened since.
 */
package com.zalbevex.tubevideo.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalbevex.tubevideo.MainActivity;
import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.VideoObject;
import com.zalbevex.tubevideo.ui.HistoryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import standin.StartApp;
import unnamed.AppPreferences;
import unnamed.VideoManager;

/**
 * The floating player: MainActivity launched with the overlay permission,
 * the services it starts created, a video of the Top tab tapped; the test then speaks for the page
 * through the player's JavaScript bridge, as raw/player.html would.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Removed by sent() and added by send(String), so tests name actions without the prefix.
     */
    static final String A = "action.videotube.playings.";
    StandInServer server;
    Application app;
    AppPreferences prefs;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    PlayerServiceSearchOnline player;
    View root;
    ShadowWebView web;
    /**
     * The object registered as PlayerJavaInterface; calling its methods acts as the page reporting
     * to the player.
     */
    PlayerServiceSearchOnline.PlayerJsBridge page;
    ListView queue;
    /**
     * The broadcasts caused by the tap that started playback, captured before they are cleared.
     */
    List<String> sentOnPlay;

    @Before
    public void startServer() {
        server = StandInServer.start();
        server.pointAppAt();
        ShadowSettings.setCanDrawOverlays(true);
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app (first call), taps row i of the Top tab's videos; the page then reports ready. */
    void play(int i) throws Exception {
        // Setup runs only on the first call in a test; later calls reuse the activity and player
        // and only tap another row.
        if (activity == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            // Called before and after settle so that services requested by work which settle
            // completes are started as well.
            StartApp.startRecordedServices(activity);
            StartApp.settle();
            StartApp.startRecordedServices(activity);
            // The variable's type admits both classes, so PlayerService is a subclass of
            // PlayerServiceSearchOnline; a player_type above 0 picks the online service.
            Class<? extends PlayerServiceSearchOnline> type = prefs.getPlayerType() > 0 ? PlayerServiceSearchOnline.class : PlayerService.class;
            player = StartApp.service(type);
            // floatingRoot is a private field, so it is read by reflection.
            root = ReflectionHelpers.getField(player, "floatingRoot");
            web = Shadow.extract(root.findViewById(R.id.webView));
            page = (PlayerServiceSearchOnline.PlayerJsBridge) web.getJavascriptInterface("PlayerJavaInterface");
            queue = root.findViewById(R.id.listview_upnext);
        }
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // Measures and lays out the list at 480×800 so its view holders exist; an unlaid list has
        // no holder for position i.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // Cleared right before the tap, so sentOnPlay holds only what this tap and the ready
        // report sent.
        shadowOf(app).clearBroadcastIntents();
        rows.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
        // The test expects the loadVideo command only after the page reports ready.
        page.onPlayerReady();
        idle();
        sentOnPlay = sent();
        shadowOf(app).clearBroadcastIntents();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T view(int id) {
        return root.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    int icon(int id) {
        // The resource id the drawable was created from, so it can be compared with R.drawable
        // values.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    String js() {
        // Each player command is a javascript: URL loaded into the WebView, so the last loaded URL
        // is the last command sent.
        return web.getLastLoadedUrl();
    }

    VideoObject video(int i) {
        return (VideoObject) queue.getAdapter().getItem(i);
    }

    String loads(int i) {
        // Expected command for queue row i; for a row whose id is X this gives
        // javascript:loadVideo("X");.
        return "javascript:loadVideo(\"" + video(i).getVideoId() + "\");";
    }

    int last() {
        // Index of the last queue row; a queue of 10 videos gives 9.
        return queue.getAdapter().getCount() - 1;
    }

    void tapQueueRow(int i) {
        // Clicks with a null view and passes i as both position and id; clearing broadcasts
        // afterwards keeps later started() checks about what follows.
        queue.performItemClick(null, i, i);
        idle();
        shadowOf(app).clearBroadcastIntents();
    }

    /** Whether a video started since the last look (each start writes history and says so). */
    boolean started() {
        // Reading clears the broadcasts, so two calls in a row cannot both see the same start.
        boolean started = sent().contains("ACTION_REFRESH_HISTORY");
        shadowOf(app).clearBroadcastIntents();
        return started;
    }

    List<String> sent() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction().replace(A, ""));
        }
        return actions;
    }

    void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    void send(String action) {
        send(new Intent(A + action));
    }

    void touch(int action, float y) {
        // Every touch is at x 10 with event times 0; only y varies, which the drag test uses to
        // reach the bottom zone.
        view(R.id.viewTouch).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        idle();
    }

    void tapVideoArea() {
        // Down and up at the same point with no pause in between form a tap rather than a drag.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 10);
    }

    /** Opens the options popup from anchor and picks item. */
    void option(View anchor, int item) {
        anchor.performClick();
        // The most recent popup is the options menu that the click just opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, item, item);
        idle();
    }

    String sharedText() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Share goes through a chooser, so the text sits in the nested EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void tapOnVideoShowsFloatingPlayerLoadsItAndWritesHistory() throws Exception {
        play(2);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("Harbor Session #3: Salt Air", text(R.id.txt_title_bottom_portrait));
        assertEquals("Harbor Lights Music", text(R.id.txt_author_bottom_portrait));
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // The queue holds the whole Top list, not just the tapped video.
        assertEquals(rows.getAdapter().getItemCount(), queue.getAdapter().getCount());
        // The player page is loaded as data with a base URL and must define loadVideo.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("function loadVideo(id)"));
        assertEquals("javascript:loadVideo(\"hlSession03\");", js());
        assertEquals("hlSession03", new VideoManager(app).getHistory().get(0).getVideoId());
        assertTrue(sentOnPlay.contains("ACTION_REFRESH_HISTORY"));
        assertTrue(sentOnPlay.contains("INTENT_HIDDEN_ADS_WHEN_PLAYING"));

        // Binding must not rebuild the floating window, so the same root object is still held.
        player.onBind(new Intent(app, player.getClass())); // a client binds: the same player stays
        assertSame(root, ReflectionHelpers.getField(player, "floatingRoot"));
        // a link followed in the page opens outside, the player page stays
        web.getWebViewClient().shouldOverrideUrlLoading(root.findViewById(R.id.webView), "https://example.org/a");
        assertEquals("https://example.org/a", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("javascript:loadVideo(\"hlSession03\");", js());
    }

    @Test
    public void tapWhileTheNextPageLoadsQueuesOnlyTheVideos() throws Exception {
        play(0);
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        ArrayList<VideoObject> listed = ((unnamed.VideoAdapter) rows.getAdapter()).getVideos();
        listed.add(null); // the loading row the list adds before it asks for the next page
        rows.getAdapter().notifyItemInserted(listed.size() - 1);
        play(1);
        // The null loading row is left out of the queue, which is one shorter than the list.
        assertEquals(listed.size() - 1, queue.getAdapter().getCount());
        tapQueueRow(last());
        // The last queue row is a real video, so tapping it loads a real id.
        assertEquals(loads(last()), js());
    }

    @Test
    public void playerTypeAboveZeroPlaysInPlayerServiceSearchOnline() throws Exception {
        app.getSharedPreferences("app_settings", 0).edit().putInt("player_type", 1).commit(); // read at launch
        play(2);
        assertEquals(PlayerServiceSearchOnline.class, player.getClass());
        // Only the chosen service was started.
        assertNull(StartApp.service(PlayerService.class));
        assertEquals("javascript:loadVideo(\"hlSession03\");", js());
    }

    @Test
    public void controlsFollowThePageAndDriveIt() throws Exception {
        play(2);
        // State 1 (playing) shows the pause icon and state 2 shows the play icon; the button then
        // sends the opposite command.
        page.onPlayerStateChanged(1);
        idle();
        assertEquals(R.drawable.icon_pause, icon(R.id.img_play_pause));
        click(R.id.img_play_pause);
        assertEquals("javascript:pauseVideo();", js());
        page.onPlayerStateChanged(2);
        idle();
        assertEquals(R.drawable.icon_play, icon(R.id.img_play_pause));
        click(R.id.img_play_pause2);
        assertEquals("javascript:playVideo();", js());

        // Times arrive in seconds: 65 shows as 01:05 and 200 as 03:20, while the seek bar works in
        // milliseconds, so its max is 200000 and its progress 65000.
        page.onCurrentTimeChanged(65, 200);
        idle();
        SeekBar bar = view(R.id.seekbar_player);
        assertEquals("01:05 03:20 01:05/03:20", text(R.id.tv_current_time_play) + " "
                + text(R.id.tv_total_time_play) + " " + text(R.id.txt_time_player));
        assertEquals(200000, bar.getMax());
        assertEquals(65000, bar.getProgress());
        bar.setProgress(90000);
        // 90000 ms becomes seekTo(90) in seconds once the touch ends, and the current-time label
        // follows at 01:30.
        player.onStopTrackingTouch(bar); // the finger leaves the seek bar
        assertEquals("javascript:seekTo(90)", js());
        assertEquals("01:30", text(R.id.tv_current_time_play));

        // Next from row 2 loads row 3 and updates the title; img_back2 goes back to row 2.
        click(R.id.img_next);
        assertEquals(loads(3), js());
        assertEquals(video(3).getTitle(), text(R.id.txt_title_bottom_portrait));
        click(R.id.img_back2);
        assertEquals(loads(2), js());

        // Both shuffle buttons toggle the same stored flag, so the second one turns it back off.
        click(R.id.img_shuffle);
        assertTrue(prefs.isShuffle());
        assertEquals(R.drawable.icon_shuffle_white, icon(R.id.img_shuffle));
        click(R.id.img_shuffle2);
        assertEquals(R.drawable.icon_shuffle_alpha, icon(R.id.img_shuffle));
        int[] repeatIcons = {R.drawable.icon_repeat_one_white, R.drawable.icon_repeat_white, R.drawable.icon_repeat_alpha};
        // Repeat cycles off, one, all, off: press n leaves mode n % 3, so the third press gives 0,
        // with the icons listed in that order.
        for (int press = 1; press <= 3; press++) {
            click(R.id.img_repeat);
            assertEquals(press % 3, prefs.getRepeatMode());
            assertEquals(repeatIcons[press - 1], icon(R.id.img_repeat));
        }
        // Quality toggles between HD and SD; setQuality's last argument is true for HD.
        click(R.id.img_quality);
        assertEquals(R.drawable.icon_hd, icon(R.id.img_quality));
        assertTrue(js().startsWith("javascript:setQuality(") && js().endsWith(", true);"));
        click(R.id.img_quality);
        assertEquals(R.drawable.icon_sd, icon(R.id.img_quality));
        assertTrue(js().endsWith(", false);"));
    }

    @Test
    public void pageErrorToastsAndPlaysTheNextVideo() throws Exception {
        play(2);
        page.onPlayerError("150");
        idle();
        assertEquals("Video error. Player will auto play next video!", ShadowToast.getTextOfLatestToast());
        // After the error the player advances from row 2 to row 3.
        assertEquals(loads(3), js());
    }

    @Test
    public void tapGoesFullScreenAndBackButtonOrBackKeyReturnToFloating() throws Exception {
        play(0);
        // A tap sets floating mode 1 and shows the full player's controls.
        tapVideoArea();
        assertEquals(1, prefs.getFloatingMode());
        assertEquals(View.VISIBLE, view(R.id.layout_bottom_player).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_seekBar).getVisibility());
        // The back button returns to mode 0 and broadcasts the back-from-player ad request.
        click(R.id.btn_back_player);
        assertEquals(0, prefs.getFloatingMode());
        assertEquals(View.GONE, view(R.id.layout_bottom_player).getVisibility());
        assertTrue(sent().contains("INTENT_SHOW_ADS_BACK_PLAYER"));

        tapVideoArea();
        // The back key on the activity also returns the player to floating.
        activity.onBackPressed();
        idle();
        assertEquals(0, prefs.getFloatingMode());
        assertEquals(View.GONE, view(R.id.layout_seekBar).getVisibility());

        tapVideoArea();
        // The fullscreen button requests landscape on the activity.
        click(R.id.btn_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void dragToTheBottomZoneClosesThePlayer() throws Exception {
        play(2);
        // deleteZone belongs to ServiceFloating and is read by reflection.
        View zone = ReflectionHelpers.getField(StartApp.service(ServiceFloating.class), "deleteZone");
        // Pressing shows the zone unselected; moving down to y 400 selects it.
        touch(MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, zone.getVisibility());
        assertFalse(zone.isSelected());
        touch(MotionEvent.ACTION_MOVE, 400);
        assertTrue(zone.isSelected());
        Thread.sleep(250); // a drag, not a tap (the player times it by the wall clock)
        // Releasing over the selected zone hides the zone and the window and stops the video.
        touch(MotionEvent.ACTION_UP, 400);
        assertEquals(View.GONE, zone.getVisibility());
        assertEquals(View.GONE, root.getVisibility());
        assertEquals("javascript:stopVideo();", js());
        // The test passes only if this report is ignored without throwing.
        page.onCurrentTimeChanged(5, 200); // a late time report after the close
    }

    @Test
    public void tappingAQueueRowPlaysIt() throws Exception {
        play(2);
        tapQueueRow(5);
        assertEquals(loads(5), js());
        assertEquals(video(5).getTitle(), text(R.id.txt_title_bottom_portrait));
    }

    @Test
    public void optionsAddToFavoriteAddToPlaylistAndShare() throws Exception {
        play(2);
        // Option item 0 adds to favorite, 1 adds to a playlist and 2 shares.
        option(view(R.id.img_option), 0);
        AlertDialog favorite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Favorite", favorite.getListView().getAdapter().getItem(0).toString());
        favorite.getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(new VideoManager(app).isFavorite("hlSession03"));
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());

        option(view(R.id.img_option), 1);
        AlertDialog playlists = (AlertDialog) ShadowDialog.getLatestDialog();
        // Must be a new dialog, not the favorite dialog shown again.
        assertTrue(playlists != favorite && playlists.isShowing());
        assertEquals("Favorite", playlists.getListView().getAdapter().getItem(0).toString());

        option(view(R.id.img_option), 2);
        assertTrue(sharedText().endsWith("https://www.youtube.com/watch?v=hlSession03"));
        // Queue rows have their own option button; sharing from row 6 uses that row's video, not
        // the one playing.
        View row = queue.getAdapter().getView(6, null, queue);
        option(row.findViewById(R.id.btn_option), 2);
        assertTrue(sharedText().endsWith("watch?v=" + video(6).getVideoId()));
    }

    @Test
    public void screenOffWhilePlayingAsksOopsAndPauses() throws Exception {
        play(2);
        // The player must be playing for screen off to pause it.
        page.onPlayerStateChanged(1);
        idle();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        AlertDialog oops = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(oops.isShowing());
        assertEquals(app.getString(R.string.oops_message), ((TextView) oops.findViewById(android.R.id.message)).getText().toString());
        assertEquals("javascript:pauseVideo();", js());
        // While playing, the player is in the foreground, with a notification titled after the
        // current video.
        Notification shown = shadowOf(player).getLastForegroundNotification();
        assertEquals("Harbor Session #3: Salt Air", shown.extras.getString(Notification.EXTRA_TITLE));
        // The negative button dismisses the prompt for good, so a later screen off shows no new
        // dialog and the latest dialog is still the same one.
        oops.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs.isOopsDismissed());
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertSame(oops, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sleepTimerCountsDownAndClosesTheApp() throws Exception {
        play(2);
        // A 1500 ms timer.
        prefs.setTimerValue(1500);
        prefs.setSleepTimerOn(true);
        send("INTENT_SLEEP_TIMER_START");
        // 1500 ms is under a minute, so the toast says 0 minutes.
        assertEquals("The app will auto close in about 0 minutes from now!", ShadowToast.getTextOfLatestToast());
        // After one second of looper time, the last broadcast is a tick carrying the remaining 500
        // ms (1500 − 1000).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        Intent tick = intents.get(intents.size() - 1);
        assertEquals(A + "INTENT_TIMER_SENDER", tick.getAction());
        assertEquals(500, tick.getIntExtra("timer", 0));
        Thread.sleep(1800); // the player's timer thread sleeps the whole length
        idle();
        // When time runs out: the close-app broadcast is sent, the activity finishes, the service
        // stops itself and the timer flag is cleared.
        assertTrue(sent().contains("INTENT_SLEEP_TIMER_CLOSE_APP"));
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(player).isStoppedBySelf());
        assertFalse(prefs.isTimerEnabled());
    }

    @Test
    public void screenStateBroadcastsReachTheActivity() throws Exception {
        play(0);
        tapVideoArea();
        // Landscape is applied to both the activity and the service, so the player shows its
        // landscape control bar and sets FLAG_FULLSCREEN.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = app.getResources().getConfiguration();
        controller.configurationChange(land);
        player.onConfigurationChanged(land);
        idle();
        assertEquals(View.VISIBLE, view(R.id.layout_bottom_player2).getVisibility());
        assertTrue(fullScreenFlag());
        // The home key (CLOSE_SYSTEM_DIALOGS with reason homekey) drops the player back to
        // floating and clears the fullscreen flag.
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals(0, prefs.getFloatingMode());
        assertFalse(fullScreenFlag());

        // The first lock fixes landscape; a full-screen change is then refused with a toast; the
        // second lock releases the orientation.
        send("INTENT_LOCK_SCREEN");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        send("INTENT_CHANGE_FULL_SCREEN");
        assertEquals("In lock screen mode", ShadowToast.getTextOfLatestToast());
        send("INTENT_LOCK_SCREEN");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // ACTION_FORCE ends the process (System.exit), so only its receivers are checked
        assertEquals(2, shadowOf(app).getReceiversForIntent(new Intent(A + "ACTION_FORCE")).size());
        // The home key finishes another activity while MainActivity keeps running.
        HistoryActivity other = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(other.isFinishing());
        assertFalse(activity.isFinishing());

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        send("INTENT_CHANGE_FULL_SCREEN"); // unlocked in landscape: back to portrait
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, history.getRequestedOrientation());
        // The lock also reaches the other activity, setting it to landscape.
        send("INTENT_LOCK_SCREEN");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, history.getRequestedOrientation());
        // Closing from the notification finishes every activity shown.
        send("ACTION_NOTIFICATION_CLOSE");
        assertTrue(history.isFinishing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endOfQueueStopsWithoutRepeatAllAndWrapsWithIt() throws Exception {
        play(2);
        // Ending on the last row with repeat off starts nothing; with repeat all, the same end
        // wraps to row 0.
        tapQueueRow(last());
        page.onPlayerStateChanged(0); // the video ended
        idle();
        assertFalse(started());
        click(R.id.img_repeat);
        click(R.id.img_repeat); // off -> one -> all
        page.onPlayerStateChanged(0);
        idle();
        assertEquals(loads(0), js());
    }

    @Test
    public void previousBeforeTheFirstVideoWrapsOnlyWithRepeatAll() throws Exception {
        play(0);
        // Back on row 0 with repeat off starts nothing; with repeat all, it wraps to the last row.
        click(R.id.img_back);
        assertFalse(started());
        click(R.id.img_repeat);
        click(R.id.img_repeat);
        click(R.id.img_back);
        assertEquals(loads(last()), js());
    }

    @Test
    public void repeatOneReplaysAndShufflePicksAtRandom() throws Exception {
        play(2);
        // With repeat one, next replays row 2 instead of moving on.
        click(R.id.img_repeat);
        click(R.id.img_next);
        assertTrue(started());
        assertEquals(loads(2), js());
        click(R.id.img_repeat);
        click(R.id.img_repeat); // back to off
        click(R.id.img_shuffle);
        // The player and the test share seed 7, so they draw the same numbers; each pick is
        // nextInt(last() + 1), which is any queue index including the current one.
        ReflectionHelpers.setField(player, "random", new Random(7));
        Random expected = new Random(7);
        click(R.id.img_next);
        assertEquals(loads(expected.nextInt(last() + 1)), js());
        click(R.id.img_back);
        assertEquals(loads(expected.nextInt(last() + 1)), js());
    }

    @Test
    public void replayingAVideoMovesItsHistoryRowToTheTop() throws Exception {
        // Playing row 2, then 3, then 2 again leaves two history rows with row 2 on top: a replay
        // moves its existing row instead of adding a duplicate.
        play(2);
        click(R.id.img_next);
        click(R.id.img_back);
        List<VideoObject> history = new VideoManager(app).getHistory();
        assertEquals(2, history.size());
        assertEquals(video(2).getVideoId(), history.get(0).getVideoId());
        assertEquals(video(3).getVideoId(), history.get(1).getVideoId());
    }

    boolean fullScreenFlag() {
        // Tests the FLAG_FULLSCREEN bit among the activity window's flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
