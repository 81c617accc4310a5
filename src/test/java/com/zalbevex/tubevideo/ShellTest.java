/*
 * Robolectric tests that drive MainActivity end to end against a StandInServer that is started
 * before each test and stopped after it. Each test launches the activity, lets pending launch work
 * finish through StartApp.settle, then checks shown dialogs, started activities and services, sent
 * broadcasts and the app_settings preferences. Dialogs are found by their visible wording rather
 * than held by reference. Reading the started-activity, started-service and broadcast queues
 * empties them, so each check sees only what happened since the previous read. The UI helpers idle
 * the main looper after acting, so click handlers and posted work finish before the assertions
 * run.
 */
package com.zalbevex.tubevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevex.tubevideo.helper.PlayerService;
import com.zalbevex.tubevideo.helper.PlayerServiceSearchOnline;
import com.zalbevex.tubevideo.helper.ServiceFloating;
import com.zalbevex.tubevideo.ui.ThemeActivity;
import com.zalbevex.tubevideo.widget.CircularSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;
import standin.StartApp;
import unnamed.AppPreferences;
import unnamed.ThemeColors;
import unnamed.UpdateDialogFragment;

/** The app shell through MainActivity: launch, theme, drawer rows, sleep timer, exit, update notice, ads. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Store page that rating, the first About row, sharing and the update notice are all expected
     * to open or send.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.zalbevex.tubevideo";
    private StandInServer server;
    /**
     * The same preferences file the app reads, so tests can write player_type and the ad settings
     * here before a launch and the app sees them.
     */
    private SharedPreferences settings;

    @Before
    public void startServer() {
        // A new server per test keeps responses from leaking between tests; pointAppAt is called
        // before any launch so launch requests go to it.
        server = StandInServer.start();
        server.pointAppAt();
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0);
        // The overlay permission is granted by default, so launches go straight to starting
        // services; tests that need the request path turn it off before launching.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launchShowsThemedTabsDrawerRatePromptAndStartsServices() throws Exception {
        MainActivity activity = launch(null);
        ThemeColors theme = AppPreferences.THEMES[0];

        assertEquals("Top", text(activity, R.id.txt_bottom_discover));
        assertEquals("Search", text(activity, R.id.txt_bottom_search));
        assertEquals("More", text(activity, R.id.txt_bottom_more));
        // Pins the drawer layout: three setting rows (theme, rate and sleep timer at positions 0,
        // 1 and 2, as the other tests tap them) and five about rows (rate, share, feedback, more
        // apps, about).
        assertEquals(3, list(activity, R.id.recycle_view_setting).getAdapter().getItemCount());
        assertEquals(5, list(activity, R.id.recycle_view_about).getAdapter().getItemCount());
        assertTrue("category chips from music.json", list(activity, R.id.recyclerViewCate).getAdapter().getItemCount() > 0);
        // With no theme saved yet, the shell is expected to use THEMES[0].
        assertEquals(theme.getPrimaryColor(), background(activity.findViewById(R.id.toolbar)));
        assertEquals(theme.getPrimaryColor(), ((TextView) activity.findViewById(R.id.txt_bottom_discover)).getCurrentTextColor());
        assertEquals("Version 1.0", text(activity, R.id.txt_version_app));

        assertTrue(dialog("Rate this app").isShowing());
        // The drain empties the queue, so a later startedServices call sees only services started
        // after this point.
        List<String> services = startedServices();
        assertTrue(services.toString(), services.contains(ServiceFloating.class.getName()));
        assertTrue(services.toString(), services.contains(PlayerService.class.getName()));
        // With player_type unset, the app starts PlayerService and not PlayerServiceSearchOnline;
        // the next test sets 1 to flip this.
        assertFalse(services.contains(PlayerServiceSearchOnline.class.getName()));
        // An empty started-activity queue proves that no overlay-permission screen was requested.
        assertNull("no overlay request when granted", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ratingEndsThePromptAndPlayerTypeOneStartsTheOnlinePlayer() throws Exception {
        MainActivity activity = launch(null);
        button(dialog("Rate this app"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        // Drains the first launch's services so the second launch's services are counted on their
        // own.
        startedServices();

        // Forgets the first launch's dialogs so findDialog cannot match that earlier rate prompt.
        ShadowDialog.reset();
        // commit writes synchronously, so the value is stored before the second launch reads
        // player_type.
        settings.edit().putInt("player_type", 1).commit();
        launch(null);
        assertNull("no prompt once rated", findDialog("Rate this app"));
        List<String> services = startedServices();
        assertTrue(services.toString(), services.contains(PlayerServiceSearchOnline.class.getName()));
        assertFalse(services.contains(PlayerService.class.getName()));
    }

    @Test
    public void launchWithoutOverlayPermissionAsksForItThenStartsServices() throws Exception {
        // Denied before launch so MainActivity takes the permission-request path.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = launch(null);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:com.zalbevex.tubevideo", asked.getDataString());
        // The services must wait until the permission result comes back.
        assertTrue("no service before the permission", startedServices().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted first, then the result is delivered as RESULT_OK; settle lets
        // the activity's result handling start the services.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        StartApp.settle();
        List<String> services = startedServices();
        assertTrue(services.toString(), services.contains(ServiceFloating.class.getName()));
        assertTrue(services.toString(), services.contains(PlayerService.class.getName()));
    }

    @Test
    public void themePickedInThemeActivityRecoloursShellAndPlayer() throws Exception {
        MainActivity activity = launch(null);
        // The floating player window is expected to be added to the window manager once the
        // service is created; playerNextButton later searches that window for the accent tint.
        Robolectric.buildService(PlayerService.class).create();
        // Setting row 0 opens ThemeActivity.
        tapRow(activity, R.id.recycle_view_setting, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), started.getComponent().getClassName());

        // Built from the captured intent, so ThemeActivity starts exactly as the shell asked.
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class, started).setup().get();
        assertEquals(AppPreferences.THEMES.length, list(themes, R.id.recycle_view).getAdapter().getItemCount());
        // Row 2 picks THEMES[2], and its index is stored under the theme key.
        tapRow(themes, R.id.recycle_view, 2);
        ThemeColors theme = AppPreferences.THEMES[2];
        assertEquals(2, settings.getInt("theme", 0));
        assertEquals(theme.getToolbarColor(), background(themes.findViewById(R.id.toolbar)));

        // MainActivity is already running, so these checks prove it recolours without a relaunch:
        // toolbar, status bar, nav header, tab text, divider and the player's next button tinted
        // with the accent colour in SRC_ATOP mode.
        assertEquals(theme.getPrimaryColor(), background(activity.findViewById(R.id.toolbar)));
        assertEquals(theme.getStatusBarColor(), activity.getWindow().getStatusBarColor());
        assertEquals(theme.getPrimaryColor(), background(activity.findViewById(R.id.view_nav_header)));
        assertEquals(theme.getPrimaryColor(), ((TextView) activity.findViewById(R.id.txt_bottom_discover)).getCurrentTextColor());
        assertEquals(theme.getPrimaryColor(), background(activity.findViewById(R.id.view_tab_divider)));
        assertEquals(new PorterDuffColorFilter(theme.getAccentColor(), PorterDuff.Mode.SRC_ATOP), playerNextButton().getColorFilter());
    }

    @Test
    public void sleepTimerDialogSetsMinutesAndSwitchStartsAndEndsTimer() throws Exception {
        MainActivity activity = launch(null);
        // Setting row 2 opens the sleep timer dialog.
        tapRow(activity, R.id.recycle_view_setting, 2);
        Dialog dialog = dialog("Time sleep");
        // The default of 30 minutes matches the 1800000 ms default read back below (30 × 60000).
        assertEquals("30 min", ((TextView) dialog.findViewById(R.id.txt_minute)).getText().toString());
        // Clears the broadcasts sent while the dialog opened, so broadcasts() lists only those
        // caused by the touches and the switch.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        CircularSeekBar seekBar = (CircularSeekBar) dialog.findViewById(R.id.seek_timer);
        // Touch coordinates only mean something on a laid-out bar; with zero width every touch
        // would land at x 0.
        assertTrue("seek bar laid out", seekBar.getWidth() > 0);
        // Pressing at the horizontal centre, one pixel above the bottom edge of the circular bar,
        // is expected to read 60 min; the label updates on press.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, seekBar.getHeight() - 1);
        assertEquals("60 min", ((TextView) dialog.findViewById(R.id.txt_minute)).getText().toString());
        // Reading with the old default shows the value is still unsaved while the finger is down.
        assertEquals("saved on release only", 1800000, settings.getInt("sleep_millis", 1800000));
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, seekBar.getHeight() - 1);
        // Release saves 60 × 60000 = 3600000 ms.
        assertEquals(3600000, settings.getInt("sleep_millis", 0));
        // Saving a new length sends only the timer-end broadcast.
        assertEquals(list("action.videotube.playings.INTENT_SLEEP_TIMER_END"), broadcasts());

        View timerSwitch = dialog.findViewById(R.id.switch_time);
        // The first click turns the timer on and the second turns it off; broadcasts() then
        // returns start and end in that order.
        timerSwitch.performClick();
        assertTrue(settings.getBoolean("sleep_on", false));
        timerSwitch.performClick();
        assertFalse(settings.getBoolean("sleep_on", true));
        assertEquals(list("action.videotube.playings.INTENT_SLEEP_TIMER_START",
                "action.videotube.playings.INTENT_SLEEP_TIMER_END"), broadcasts());
    }

    @Test
    public void drawerRowsRateShareFeedbackMoreAppsAbout() throws Exception {
        MainActivity activity = launch(null);
        // Drops the launch-time rate prompt so the check below can only match the prompt that the
        // drawer row opens.
        ShadowDialog.reset();
        tapRow(activity, R.id.recycle_view_setting, 1);
        assertTrue(dialog("Rate this app").isShowing());

        tapRow(activity, R.id.recycle_view_about, 0);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        tapRow(activity, R.id.recycle_view_about, 1);
        // Share goes through a chooser, so the ACTION_SEND intent is nested in its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));
        tapRow(activity, R.id.recycle_view_about, 2);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        tapRow(activity, R.id.recycle_view_about, 3);
        // The more-apps row opens a developer page built from getDeveloperId.
        assertEquals("https://play.google.com/store/apps/developer?id=" + new AppPreferences(activity).getDeveloperId(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        tapRow(activity, R.id.recycle_view_about, 4);
        // visibleTexts yields one line per visible view as "ClassName: text", which is why the
        // expected lines carry the TextView prefix.
        List<String> about = StartApp.visibleTexts(dialog("About").getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(about.toString(), about.contains("TextView: " + activity.getString(R.string.app_name)));
        assertTrue(about.toString(), about.contains("TextView: Version : 1.0"));
    }

    @Test
    public void backOnTabAsksToRateOkOpensStoreExitFinishes() throws Exception {
        MainActivity activity = launch(null);
        // Back on a tab shows the Rate for us exit dialog instead of finishing.
        activity.onBackPressed();
        Dialog exit = dialog("Rate for us");
        // The negative button is the rate choice here: it closes the dialog, opens the store and
        // keeps the activity running.
        button(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        // Switching to the More tab first shows that the exit dialog appears there too.
        activity.findViewById(R.id.ll_bottom_more).performClick();
        activity.onBackPressed();
        // The positive button exits: the activity finishes and no store page is opened.
        button(dialog("Rate for us"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateNoticeForNonZeroStatusOnlyOffersStorePage() throws Exception {
        // The strVersionApp extra carries a status before the semicolon; status 0 must show no
        // notice.
        MainActivity quiet = launch("0;2.0");
        // Waits 300 ms so that a wrongly shown notice would have had time to appear.
        waitForUpdateDialog(quiet, 300);
        assertNull(quiet.getSupportFragmentManager().findFragmentByTag("dialogupdates"));

        MainActivity activity = launch("1;2.0");
        // The notice appears asynchronously, so the wait polls for up to five seconds.
        UpdateDialogFragment update = waitForUpdateDialog(activity, 5000);
        assertNotNull("update notice shown", update);
        Dialog dialog = update.getDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so the store button is the only way out of the notice.
        assertFalse("not cancelable", shadowOf(dialog).isCancelable());
        button(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void everyAdProviderFailsQuietlyAndClosesTheLoadingDialog() throws Exception {
        // Overlay denied, so each launch also requests the permission screen; the call below
        // discards that intent so it cannot fail the final check.
        ShadowSettings.setCanDrawOverlays(false);
        // Tries providers 0, 1 and 2 in turn, with every ad slot set to the same provider; each
        // one is expected to fail without showing an ad, yet still close its loading dialog.
        for (int provider = 0; provider <= 2; provider++) {
            ShadowDialog.reset();
            // back_player_ads and ad_counter are reset, so each provider run starts from the same
            // counters.
            settings.edit().putInt("interstitial_type", provider).putInt("floating_ad_type", provider)
                    .putInt("ad_type", provider).putInt("banner_ad_type", provider)
                    .putInt("back_player_ads", 0).putInt("ad_counter", 0).commit();
            MainActivity activity = launch(null);
            // Every interstitial attempt shows a Loading dialog; the count must rise past the
            // previous one and every such dialog must be closed.
            int shows = loadingClosedAfterNewShow(0, "startup, provider " + provider);
            shadowOf(activity).getNextStartedActivity();

            // The first back-from-player broadcast triggers an interstitial and the second must
            // not, so the count stays the same.
            activity.sendBroadcast(new Intent("action.videotube.playings.INTENT_SHOW_ADS_BACK_PLAYER"));
            StartApp.settle();
            shows = loadingClosedAfterNewShow(shows, "back from player, provider " + provider);
            activity.sendBroadcast(new Intent("action.videotube.playings.INTENT_SHOW_ADS_BACK_PLAYER"));
            StartApp.settle();
            assertEquals("back-from-player interstitial only once", shows, loadingShows());

            // On the Search tab, clearing the box shows the country view, which triggers an
            // interstitial; leaving with left_action and clearing again must not trigger another.
            activity.findViewById(R.id.ll_bottom_search).performClick();
            activity.findViewById(R.id.clear_btn).performClick();
            StartApp.settle();
            assertTrue("country view shown", activity.findViewById(R.id.view_country).isShown());
            shows = loadingClosedAfterNewShow(shows, "country view, provider " + provider);
            activity.findViewById(R.id.left_action).performClick();
            activity.findViewById(R.id.clear_btn).performClick();
            StartApp.settle();
            assertEquals("country interstitial only once", shows, loadingShows());

            assertEquals(View.GONE, activity.findViewById(R.id.layout_ads_admob).getVisibility());
            // Provider 1 is the only one expected to add a view to banner_container; the other
            // providers leave it empty.
            assertEquals(provider == 1 ? 1 : 0, ((android.view.ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
            assertNull("no ad screen opened", shadowOf(activity).getNextStartedActivity());
        }
    }

    // ---- helpers ----

    private MainActivity launch(String versionApp) throws Exception {
        // An explicit intent, so the extra can be attached before the activity is built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (versionApp != null) {
            intent.putExtra("strVersionApp", versionApp);
        }
        // setup moves the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets launch-time work finish before the caller inspects anything.
        StartApp.settle();
        return activity;
    }

    /**
     * Polls by wall-clock time rather than looper time: each pass idles the main looper so posted
     * fragment transactions run, looks for the dialogupdates fragment, then sleeps 20 ms. It
     * returns null on timeout, so callers can assert either that the notice appeared or that it
     * did not.
     */
    private static UpdateDialogFragment waitForUpdateDialog(MainActivity activity, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object fragment = activity.getSupportFragmentManager().findFragmentByTag("dialogupdates");
            if (fragment != null) {
                return (UpdateDialogFragment) fragment;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop empties the queue.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private static void tapRow(Activity activity, int listId, int position) {
        // Idling first lets the list bind its rows, since findViewHolderForAdapterPosition gives
        // null for an unbound position; idling again after the click lets its work run.
        shadowOf(Looper.getMainLooper()).idle();
        list(activity, listId).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void button(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; recycle returns the event to
        // the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog findDialog(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first, so when a dialog with the same wording was shown twice the latest
        // one is returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            for (String line : StartApp.visibleTexts(dialog.getWindow().getDecorView(), new ArrayList<String>())) {
                // Matching the end of a "ClassName: text" line means the wording must be a view's
                // whole text.
                if (line.endsWith(": " + text)) {
                    return dialog;
                }
            }
        }
        return null;
    }

    private static Dialog dialog(String text) {
        Dialog dialog = findDialog(text);
        assertNotNull("dialog " + text, dialog);
        return dialog;
    }

    /** How often the loading dialog was shown; it must be closed again now. */
    private static int loadingShows() {
        // ShadowDialog keeps every shown dialog until reset, so this counts every loading dialog
        // since the last reset, and fails if any of them is still open.
        int shows = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (isLoading(dialog)) {
                assertFalse("loading dialog closed", dialog.isShowing());
                shows++;
            }
        }
        return shows;
    }

    private static boolean isLoading(Dialog dialog) {
        // A dialog counts as loading when any of its visible texts contains Loading.
        return StartApp.visibleTexts(dialog.getWindow().getDecorView(), new ArrayList<String>()).toString().contains("Loading");
    }

    /**
     * before is the previous count; a larger count proves a new loading dialog appeared. For
     * example, before 1 and a count of 2 passes and returns 2 for the next step.
     */
    private static int loadingClosedAfterNewShow(int before, String what) {
        int shows = loadingShows();
        assertTrue("loading dialog shown: " + what, shows > before);
        return shows;
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        // Clearing after the read means each call returns only the broadcasts sent since the
        // previous call.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        return actions;
    }

    private static ImageView playerNextButton() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The floating player lives in its own window rather than in the activity's view tree, so
        // every window root held by the window manager is searched for img_next.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            View next = root.findViewById(R.id.img_next);
            if (next != null) {
                return (ImageView) next;
            }
        }
        throw new AssertionError("player not shown");
    }

    private static List<String> list(String... items) {
        List<String> out = new ArrayList<>();
        for (String item : items) {
            out.add(item);
        }
        return out;
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // Assumes the view's background is a plain ColorDrawable; any other background would throw
        // ClassCastException here.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
