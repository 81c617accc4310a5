/*
 * Drives the library screens through Robolectric: it plays top videos, creates an own playlist
 * from the More tab, adds queue videos to playlists or favorites through the floating player's
 * options popup, and then opens the History, Favorite and playlist screens and clears a playlist.
 * The helpers lay out RecyclerViews so their rows exist, read row texts, tap rows, answer dialogs
 * and build the activity that a tap asked to start. The second test calls VideoManager,
 * PlaylistRepository and PlaylistDialog directly. Each test shares a server, the application, and
 * main, which launch sets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbevex.tubevideo.MainActivity;
import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.helper.PlayerService;
import com.zalbevex.tubevideo.model.VideoObject;
import com.zalbevex.tubevideo.ui.VideoDetailsOfMyPlaylistIdActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import standin.StartApp;

/** Own playlists, favorites, history and the recent strip, driven from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The prefix of the app's broadcast actions; lastPlay and the refresh broadcast append the
     * action name to it.
     */
    static final String A = "action.videotube.playings.";
    StandInServer server;
    Application app;
    MainActivity main;

    @Before
    public void start() {
        // Each test gets a freshly started server, and the app is pointed at it; stop shuts it
        // down after each test.
        server = StandInServer.start();
        server.pointAppAt();
        // Makes Settings.canDrawOverlays report true, so any overlay check in the app passes.
        ShadowSettings.setCanDrawOverlays(true);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Launches MainActivity as a new user does and creates the services it starts. */
    void launch() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second pass picks up service starts that were recorded while settle ran.
        StartApp.startRecordedServices(main);
        StartApp.settle();
        StartApp.startRecordedServices(main);
    }

    static RecyclerView list(Activity activity, int id) {
        RecyclerView rows = activity.findViewById(id);
        // Robolectric lays out nothing on its own, so measuring 480 wide by at most 2000 tall
        // makes the RecyclerView bind its holders; only rows inside those 2000 pixels get one from
        // findViewHolderForAdapterPosition.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, 2000);
        return rows;
    }

    /** The text of view textId in each row of the list listId. */
    static List<String> texts(Activity activity, int listId, int textId) {
        RecyclerView rows = list(activity, listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            out.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    static List<String> titles(Activity activity) {
        return texts(activity, R.id.recycle_view, R.id.txt_title);
    }

    static void tap(Activity activity, int listId, int row) throws Exception {
        list(activity, listId).findViewHolderForAdapterPosition(row).itemView.performClick();
        StartApp.settle();
    }

    /** Builds the activity that from asked to start, as the system would. */
    static Activity opened(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call to opened builds the
        // next activity that was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        StartApp.settle();
        return activity;
    }

    static EditText edit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first search; it gives the first EditText in the tree, or null when there is none,
        // as with the name field of the new-playlist dialog.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> items(AlertDialog dialog) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            // The labels the dialog's list shows, in order, for example Favorite followed by each
            // own playlist.
            out.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        return out;
    }

    static void pick(int which) throws Exception {
        // A null view with the position as the id fires the dialog's item listener just as a tap
        // on that row would.
        dialog().getListView().performItemClick(null, which, which);
        StartApp.settle();
    }

    static void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        StartApp.settle();
    }

    /** The list and position of the last play broadcast. */
    String lastPlay() {
        Intent play = null;
        // Keeps the last play broadcast, so a call to clearBroadcastIntents makes only later taps
        // count; if there is no play broadcast, play stays null.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((A + "ACTION_ITEM_LISTVIEW_CLICKED").equals(intent.getAction())) {
                play = intent;
            }
        }
        List<String> ids = new ArrayList<>();
        for (Object video : play.getParcelableArrayListExtra("videoLists")) {
            ids.add(((VideoObject) video).getVideoId());
        }
        // For example "[hlSession01, hlSession03]@1": the ids of the list that was sent, then the
        // position, or -1 when the extra is missing.
        return ids + "@" + play.getIntExtra("videoPosition", -1);
    }

    /** Opens the player's options on queue row (as its option button does) and picks item. */
    void option(int row, int item) throws Exception {
        // Reads the running PlayerService's private floatingRoot field by reflection to reach its
        // queue list.
        View root = ReflectionHelpers.getField(StartApp.service(PlayerService.class), "floatingRoot");
        ListView queue = root.findViewById(R.id.listview_upnext);
        // getView with no convertView builds a fresh row, and its option button opens the popup
        // that getLatestPopupWindow returns.
        queue.getAdapter().getView(row, null, queue).findViewById(R.id.btn_option).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, item, item);
        StartApp.settle();
    }

    /**
     * A bare video whose title is "T " plus its id, so video("v1") shows as "T v1".
     */
    static VideoObject video(String id) {
        VideoObject video = new VideoObject();
        video.setId(id);
        video.setTitle("T " + id);
        return video;
    }

    @Test
    public void playCreateAddOpenAndClear() throws Exception {
        launch();
        List<VideoObject> top = ((VideoAdapter) list(main, R.id.recyclerView).getAdapter()).getVideos();
        for (int i = 0; i < 3; i++) {
            // Playing the first three Top rows puts three videos in History and fills the recent
            // strip, newest first.
            tap(main, R.id.recyclerView, i);
        }
        String t1 = top.get(0).getTitle(), t2 = top.get(1).getTitle(), t3 = top.get(2).getTitle();

        // The More button switches the pager to page 2.
        main.findViewById(R.id.ll_bottom_more).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(Arrays.asList("History", "Favorite"), texts(main, R.id.recycler_view_2, R.id.txt_name));
        assertEquals(Arrays.asList("3", "0"), texts(main, R.id.recycler_view_2, R.id.txt_count));
        assertEquals(Arrays.asList(t3, t2, t1), texts(main, R.id.recycler_view_recent, R.id.txt_title));

        main.findViewById(R.id.btn_add_new).performClick();
        // Confirming without a name only shows a toast and creates no playlist.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter a playlist name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(main, R.id.recycler_view_playlist).getAdapter().getItemCount());
        main.findViewById(R.id.btn_add_new).performClick();
        // The name " Road " is stored trimmed, as "Road".
        edit(dialog().getWindow().getDecorView()).setText(" Road ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Road"), texts(main, R.id.recycler_view_playlist, R.id.txt_name));

        // The player's options on its queue (the Top list): "Add to Playlist" (shown by MainActivity)
        // for the 1st and 3rd video, "Add to favorite" for the 2nd.
        option(0, 1);
        // The dialog lists Favorite first and then the own playlists, so pick(1) adds to Road.
        assertEquals(Arrays.asList("Favorite", "Road"), items(dialog()));
        pick(1);
        assertEquals("Added to Road", ShadowToast.getTextOfLatestToast());
        option(2, 1);
        pick(1);
        option(1, 0);
        pick(0);
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
        // Road now holds the 1st and 3rd videos; Favorite counts 1 while History stays at 3.
        assertEquals(Arrays.asList("2 videos"), texts(main, R.id.recycler_view_playlist, R.id.txt_count));
        assertEquals(Arrays.asList("3", "1"), texts(main, R.id.recycler_view_2, R.id.txt_count));

        tap(main, R.id.recycler_view_2, 0);
        Activity history = opened(main);
        assertEquals("History", history.getTitle().toString());
        // History lists the newest play first, while Road lists its videos in the order they were
        // added.
        assertEquals(Arrays.asList(t3, t2, t1), titles(history));
        tap(main, R.id.recycler_view_2, 1);
        assertEquals(Arrays.asList(t2), titles(opened(main)));
        tap(main, R.id.recycler_view_playlist, 0);
        Activity road = opened(main);
        assertEquals("Road", road.getTitle().toString());
        assertEquals(Arrays.asList(t1, t3), titles(road));

        tap(road, R.id.recycle_view, 1);
        // A tap plays the playlist's whole list from the tapped row.
        assertEquals("[hlSession01, hlSession03]@1", lastPlay());
        // A tap while a reload still reads the playlist plays the rows on screen.
        SQLiteDatabase db = DatabaseHelper.getDatabase(app);
        // The helper hands out the one shared connection, so holding a transaction open here keeps
        // the reload that the refresh broadcast starts from finishing until endTransaction.
        db.beginTransaction();
        app.sendBroadcast(new Intent(A + "ACTION_REFRESH_MYPLAYLIST"));
        shadowOf(Looper.getMainLooper()).idle();
        // Drops older broadcasts, so lastPlay sees only this tap's play broadcast.
        shadowOf(app).clearBroadcastIntents();
        list(road, R.id.recycle_view).findViewHolderForAdapterPosition(1).itemView.performClick();
        db.endTransaction();
        StartApp.settle();
        assertEquals("[hlSession01, hlSession03]@1", lastPlay());
        tap(history, R.id.recycle_view, 1);
        // A History row plays the whole history list from that position.
        assertEquals("[hlSession03, hlSession02, hlSession01]@1", lastPlay());
        // Playing t2 moves it to the front of the recent strip, leaving t2, t3, t1; row 2 is
        // therefore t1, with ids hlSession02, hlSession03, hlSession01.
        assertEquals(t2, texts(main, R.id.recycler_view_recent, R.id.txt_title).get(0));
        tap(main, R.id.recycler_view_recent, 2);
        assertEquals("[hlSession02, hlSession03, hlSession01]@2", lastPlay());

        shadowOf(road).clickMenuItem(R.id.action_menu);
        // The clear confirmation has an Ok button, and pressing it empties Road's list and shows
        // the empty view.
        assertEquals("Ok", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, titles(road).size());
        assertEquals(View.VISIBLE, road.findViewById(R.id.view_empty).getVisibility());
        assertEquals(Arrays.asList("0 videos"), texts(main, R.id.recycler_view_playlist, R.id.txt_count));
        // Clearing removes only Road's joinTable rows, so Favorite still holds t2 and the counts
        // stay 3 and 1.
        tap(main, R.id.recycler_view_2, 1);
        assertEquals(Arrays.asList(t2), titles(opened(main)));
        assertEquals(Arrays.asList("3", "1"), texts(main, R.id.recycler_view_2, R.id.txt_count));
    }

    @Test
    public void oneRowPerVideoAndClearingOnePlaylistLeavesTheOthers() throws Exception {
        // Works on the database directly; v2 is saved with a history value of 5 before any dialog,
        // and A and B get playlistIds 1 and 2.
        VideoManager videos = new VideoManager(app);
        PlaylistRepository playlists = new PlaylistRepository(app);
        playlists.addPlaylist("A");
        playlists.addPlaylist("B");
        VideoObject played = video("v2");
        played.setHistory(5);
        videos.save(played);

        // From the player service's context: Favorite, then A and B with fresh copies of the video.
        PlaylistDialog.show(app, video("v1"));
        // Playlists follow Favorite in ascending playlistId order; v1 then goes to Favorite, A and
        // B, and v2 goes to B.
        assertEquals(Arrays.asList("Favorite", "A", "B"), items(dialog()));
        pick(0);
        PlaylistDialog.show(app, video("v1"));
        pick(1);
        PlaylistDialog.show(app, video("v1"));
        pick(2);
        PlaylistDialog.show(app, video("v2"));
        pick(2);
        assertEquals(1, videos.getFavoriteCount());
        // Only v2 has a history, so the history count is 1 even though v1 was saved three times.
        assertTrue(videos.isFavorite("v1") && videos.getHistoryCount() == 1 && videos.hasVideo("v2"));
        // B's first video is v1, whose favorite flag is still 1 although it came from a fresh
        // copy.
        assertEquals(1, videos.getPlaylistVideos(2).get(0).getFavorite());
        PlaylistDialog.show(app, video("v2"));
        pick(0);
        assertEquals("v2", videos.getFavorites().get(0).getVideoId());
        // Marking v2 as a favorite puts it first and keeps its history of 5.
        assertEquals(5, videos.getFavorites().get(0).getHistory());

        Intent open = new Intent(app, VideoDetailsOfMyPlaylistIdActivity.class);
        // Opens playlist A (id 1) straight from the extras the screen reads.
        open.putExtra("playlistId", 1);
        open.putExtra("playlistName", "A");
        Activity a = Robolectric.buildActivity(VideoDetailsOfMyPlaylistIdActivity.class, open).setup().get();
        StartApp.settle();
        assertEquals(Arrays.asList("T v1"), titles(a));
        shadowOf(a).clickMenuItem(R.id.action_menu);
        // The negative button leaves A's video in place.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, videos.getPlaylistVideos(1).size());
        shadowOf(a).clickMenuItem(R.id.action_menu);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, videos.getPlaylistVideos(1).size());
        // Confirming empties A only: B keeps both videos, the counts become 0 and 2, and both
        // favorites remain.
        assertEquals(2, videos.getPlaylistVideos(2).size());
        assertEquals(Arrays.asList(0, 2), Arrays.asList(playlists.getPlaylists().get(0).getCount(), playlists.getPlaylists().get(1).getCount()));
        assertEquals(2, videos.getFavoriteCount());
    }
}
