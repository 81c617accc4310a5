/*
 * Drives MainActivity and the screens it opens under Robolectric, with a StandInServer started
 * fresh for every test and the app pointed at it. Each test chooses a source through launch, which
 * writes the "source_mode" preference and then builds a new MainActivity. It reaches a
 * RecyclerView through search, tabList, fragment or list, and asserts row texts and counts.
 * pageToEnd checks paging by scrolling to the last row and calling StartApp.settle until the count
 * stops growing. Some tests stop the server partway through and start a new one, so the server
 * field can change inside a loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbevex.tubevideo.MainActivity;
import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.PlaylistObject;
import com.zalbevex.tubevideo.model.VideoObject;
import com.zalbevex.tubevideo.ui.DetailChannelActivity;
import com.zalbevex.tubevideo.ui.VideoByPlaylistIdActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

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

import standin.StandInServer;
import standin.StartApp;

/**
 * The lists of the three data sources (0 Data API, 1 backend, 2 web pages parsed in JS),
 * driven through the app's screens against the stand-in server: first page, paging to the end,
 * "No result", and a failed page request ending the loading row.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

    private StandInServer server;
    /**
     * Replaced by each launch call; search, tabList and show all read it, so launch must run
     * before them.
     */
    private MainActivity main;

    @Before
    public void start() {
        server = StandInServer.start();
        // Repeated after every restart in the tests below, since a new StandInServer instance
        // needs the app pointed at it again.
        server.pointAppAt();
        // Makes Settings.canDrawOverlays report the permission as granted for every screen these
        // tests open.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void topTabListsCategoryVideosAndPages() throws Exception {
        // Each pass calls launch, which builds a new MainActivity, so the lists for one source do
        // not come from the previous pass.
        for (int source = 0; source < 3; source++) {
            launch(source);
            PlaylistFragment top = fragment(main.getSupportFragmentManager(), PlaylistFragment.class);
            RecyclerView chips = (RecyclerView) top.getView().findViewById(R.id.recyclerViewCate);
            RecyclerView videos = (RecyclerView) top.getView().findViewById(R.id.recyclerView);
            // Five category chips; position 0 is "Top Hits" and is selected on launch.
            assertEquals(5, chips.getAdapter().getItemCount());
            assertEquals("Top Hits", rowText(chips, 0, 0));
            // textColor casts the chip's itemView to TextView, so each chip row is a bare TextView
            // and its colour marks which one is selected.
            assertEquals("first chip chosen", Color.WHITE, textColor(chips, 0));
            assertEquals("Harbor Session #1: Low Tide", rowText(videos, 0, R.id.txt_name));
            // Only the first page is loaded before scrolling, so the total of 22 below can only be
            // reached through paging.
            assertTrue("first page only", videos.getAdapter().getItemCount() < 22);
            assertEquals("source " + source, 22, pageToEnd(videos));

            // Choosing chip 1 replaces the video list, and the settle lets that category's first
            // page arrive before the colour and count checks.
            chips.findViewHolderForAdapterPosition(1).itemView.performClick();
            StartApp.settle();
            assertEquals(Color.WHITE, textColor(chips, 1));
            // This category holds 8 videos in every source, and pageToEnd still requires that no
            // loading row is left once the list is complete.
            assertEquals("Chill: " + source, 8, pageToEnd(videos));
        }
    }

    @Test
    public void suggestionsForTypedTextAndTapSearchesIt() throws Exception {
        launch(0);
        // The bottom-bar item switches to the search screen whose bar and suggestion list are used
        // next.
        main.findViewById(R.id.ll_bottom_search).performClick();
        EditText bar = (EditText) main.findViewById(R.id.search_bar_text);
        bar.requestFocus();
        bar.setText("harb");
        // Typing alone, without submitting, asks for suggestions, and the settle lets that request
        // finish.
        StartApp.settle();
        RecyclerView suggestions = (RecyclerView) main.findViewById(R.id.suggestions_list);
        assertEquals(10, suggestions.getAdapter().getItemCount());
        // Suggestion rows are bare TextViews, hence id 0; their text comes back lowercased.
        assertEquals("harbor session #1: low tide", rowText(suggestions, 0, 0));

        // Tapping a suggestion copies its text into the bar, empties the suggestion list and runs
        // the search, which here matches exactly one video.
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        StartApp.settle();
        assertEquals("harbor session #1: low tide", bar.getText().toString());
        assertEquals(0, suggestions.getAdapter().getItemCount());
        RecyclerView videos = tabList(SearchVideosFragment.class);
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("Harbor Session #1: Low Tide", rowText(videos, 0, R.id.txt_name));
    }

    @Test
    public void searchTabsListResultsAndPageInEverySource() throws Exception {
        for (int source = 0; source < 3; source++) {
            launch(source);
            // An empty query is refused with a toast instead of a request; the list that search
            // returns is not used here.
            search("", 0);
            assertEquals("Please enter a keyword to search!", ShadowToast.getTextOfLatestToast());

            RecyclerView videos = search("harbor", 0);
            assertEquals("Harbor Session #1: Low Tide", rowText(videos, 0, R.id.txt_name));
            // Videos have 24 results across the sources while playlists and channels have 22, and
            // in each case the first page shows fewer rows than that.
            assertTrue(videos.getAdapter().getItemCount() < 24);
            assertEquals("videos, source " + source, 24, pageToEnd(videos));

            RecyclerView playlists = search("mix", 1);
            assertEquals("Harbor Mix: Dawn", rowText(playlists, 0, R.id.txt_name));
            assertTrue(playlists.getAdapter().getItemCount() < 22);
            assertEquals("playlists, source " + source, 22, pageToEnd(playlists));

            RecyclerView channels = search("studio", 2);
            assertEquals("Maple Studio", rowText(channels, 0, R.id.txt_name));
            assertTrue(channels.getAdapter().getItemCount() < 22);
            assertEquals("channels, source " + source, 22, pageToEnd(channels));
        }
    }

    @Test
    public void countryTapSearchesItAndFillsTheSearchBar() throws Exception {
        launch(1);
        main.findViewById(R.id.ll_bottom_search).performClick();
        // The left action on the search bar opens the country picker in place of the results view.
        main.findViewById(R.id.left_action).performClick();
        StartApp.settle();
        View screen = fragment(main.getSupportFragmentManager(), SearchFragment.class).getView();
        View countryView = screen.findViewById(R.id.view_country);
        assertEquals(View.VISIBLE, countryView.getVisibility());
        assertFalse("the interstitial stand-in fails and its loading dialog closes",
                ShadowDialog.getLatestDialog().isShowing());
        RecyclerView countries = (RecyclerView) countryView.findViewById(R.id.recycler_view);
        // 23 countries are listed, and Brazil sits at position 2.
        assertEquals(23, countries.getAdapter().getItemCount());
        assertEquals("Brazil", rowText(countries, 2, 0));

        // Tapping a country writes its name into the bar, hides the picker, shows the results view
        // and searches for that name, which gives three videos.
        countries.findViewHolderForAdapterPosition(2).itemView.performClick();
        StartApp.settle();
        assertEquals("Brazil", ((EditText) main.findViewById(R.id.search_bar_text)).getText().toString());
        assertEquals(View.GONE, countryView.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_search).getVisibility());
        RecyclerView videos = tabList(SearchVideosFragment.class);
        assertEquals(3, videos.getAdapter().getItemCount());
        assertEquals("Pixel Trail Speedrun: Castle Escape", rowText(videos, 0, R.id.txt_name));
    }

    @Test
    public void playlistResultOpensItsPageThatPages() throws Exception {
        for (int source = 0; source < 3; source++) {
            launch(source);
            RecyclerView playlists = search("top hits", 1);
            assertEquals("Top Hits Today", rowText(playlists, 0, R.id.txt_name));
            playlists.findViewHolderForAdapterPosition(0).itemView.performClick();

            // The intent taken from the shadow is the one the row click started, so the new
            // activity is built with the same extras the app passed.
            VideoByPlaylistIdActivity page = Robolectric.buildActivity(VideoByPlaylistIdActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            StartApp.settle();
            // The playlist title reaches the page through the intent and becomes the activity
            // title.
            assertEquals("Top Hits Today", page.getTitle().toString());
            RecyclerView videos = (RecyclerView) page.findViewById(R.id.recycle_view);
            assertEquals("Harbor Session #1: Low Tide", rowText(videos, 0, R.id.txt_name));
            assertTrue(videos.getAdapter().getItemCount() < 22);
            assertEquals("source " + source, 22, pageToEnd(videos));
        }
    }

    @Test
    public void channelResultOpensItsPageWithVideoAndPlaylistTabs() throws Exception {
        for (int source = 0; source < 3; source++) {
            launch(source);
            RecyclerView channels = search("harbor lights", 2);
            assertEquals("Harbor Lights Music", rowText(channels, 0, R.id.txt_name));
            channels.findViewHolderForAdapterPosition(0).itemView.performClick();

            DetailChannelActivity page = Robolectric.buildActivity(DetailChannelActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            StartApp.settle();
            assertEquals("Harbor Lights Music", text(page.findViewById(R.id.txt_channel_name)));
            // The subscriber count from the server is shown in short form with a "Subscribers"
            // prefix.
            assertEquals("Subscribers 125.4K", text(page.findViewById(R.id.txt_subscribed)));
            assertEquals("24 videos", text(page.findViewById(R.id.txt_video)));
            TabLayout tabs = (TabLayout) page.findViewById(R.id.tab_layout);
            assertEquals("Video", tabs.getTabAt(0).getText().toString());

            RecyclerView videos = list(fragment(page.getSupportFragmentManager(), ChannelVideosFragment.class));
            // Session #8 is listed first rather than #1, so the channel tab shows a different
            // order from the search results.
            assertEquals("newest upload first", "Harbor Session #8: Seagull Waltz", rowText(videos, 0, R.id.txt_name));
            assertTrue(videos.getAdapter().getItemCount() < 24);
            assertEquals("videos, source " + source, 24, pageToEnd(videos));

            // Selecting tab 1 attaches ChannelPlaylistsFragment, and the settle lets its first
            // page load before fragment() looks it up.
            tabs.getTabAt(1).select();
            StartApp.settle();
            RecyclerView playlists = list(fragment(page.getSupportFragmentManager(), ChannelPlaylistsFragment.class));
            assertEquals("Harbor Mix: Dawn", rowText(playlists, 0, R.id.txt_name));
            playlists.findViewHolderForAdapterPosition(0).itemView.performClick();
            // A playlist row starts VideoByPlaylistIdActivity and puts the PlaylistObject under
            // the "playlistObject" extra; only the intent is read here and no activity is built.
            Intent opened = shadowOf(page).getNextStartedActivity();
            assertEquals(VideoByPlaylistIdActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("PLharbor01", ((PlaylistObject) opened.getParcelableExtra("playlistObject")).getId());
            // Pages still load after the click, because the test stays on the channel page.
            assertTrue(playlists.getAdapter().getItemCount() < 22);
            assertEquals("playlists, source " + source, 22, pageToEnd(playlists));
        }
        // Extras without the channel: the page opens on the empty channel.
        DetailChannelActivity empty = Robolectric.buildActivity(DetailChannelActivity.class, new Intent(main,
                DetailChannelActivity.class).putExtra("from", "elsewhere")).setup().get();
        StartApp.settle();
        // The channel name field is left empty rather than filled with a placeholder.
        assertEquals("", text(empty.findViewById(R.id.txt_channel_name)));
    }

    @Test
    public void videoInfoCommentsAndRelatedVideos() throws Exception {
        launch(0);
        // video() sets only the id, so every field checked below has to come from the fragment's
        // own request.
        VideoInfoFragment info = VideoInfoFragment.newInstance(video("hlSession01"));
        View infoView = show(info);
        assertEquals("Harbor Session #1: Low Tide", text(infoView.findViewById(R.id.txt_name)));
        // A count in the thousands is shown in short form after the "Views : " label.
        assertEquals("Views : 5K", text(infoView.findViewById(R.id.txt_view)));
        assertEquals("200", text(infoView.findViewById(R.id.txt_likes)));
        assertEquals("Harbor Lights Music", text(infoView.findViewById(R.id.txt_channel)));
        // The channel's subscriber count is shown in the same short form as on the channel page,
        // with the word after it.
        assertEquals("125.4K subscribers", text(infoView.findViewById(R.id.txt_subscribed)));
        assertEquals("Music", text(infoView.findViewById(R.id.txt_category)));
        assertEquals("01/01/2024", text(infoView.findViewById(R.id.txt_date_added)));
        assertEquals("Recorded live by the harbour. Song: Low Tide.", text(infoView.findViewById(R.id.txt_information)));
        // setVideo on a fragment that is already shown refills the same views, so the infoView
        // reference taken earlier stays valid.
        info.setVideo(video("ckRecipe01"));
        StartApp.settle();
        assertEquals("Copper Kettle: Lemon Bread", text(infoView.findViewById(R.id.txt_name)));

        CommentFragment comments = CommentFragment.newInstance(video("hlSession01"));
        View commentView = show(comments);
        RecyclerView commentRows = list(comments);
        // Only the first page is present, so fewer than the 23 comments this video has.
        assertTrue(commentRows.getAdapter().getItemCount() < 23);
        scrollToEnd(commentRows); // a page starts, and a reload replaces it
        // Setting the same video again while a page is queued restarts the list; if the older page
        // were appended as well, the total below would exceed 23.
        comments.setVideo(video("hlSession01"));
        StartApp.settle();
        // Returning to the top lets pageToEnd start paging from the reloaded first page.
        commentRows.scrollToPosition(0);
        StartApp.settle();
        assertEquals(23, pageToEnd(commentRows));
        // Sending with an empty field only shows a toast and makes no request.
        commentView.findViewById(R.id.btn_send).performClick();
        assertEquals("Comment can not be empty", ShadowToast.getTextOfLatestToast());
        // Switching to another video replaces the rows instead of adding to them, so the count is
        // above zero and below the 23 of the first video.
        comments.setVideo(video("ckRecipe01"));
        StartApp.settle();
        assertTrue(commentRows.getAdapter().getItemCount() > 0 && commentRows.getAdapter().getItemCount() < 23);

        RelatedVideosFragment related = RelatedVideosFragment.newInstance(video("hlSession01"));
        show(related);
        RecyclerView relatedRows = list(related);
        // The current video is left out of its own related list, so session #2 comes first.
        assertEquals("Harbor Session #2: Lantern Walk", rowText(relatedRows, 0, R.id.txt_name));
        scrollToEnd(relatedRows); // a page starts, and a reload replaces it
        related.setVideo(video("hlSession01"));
        StartApp.settle();
        relatedRows.scrollToPosition(0);
        StartApp.settle();
        // 34 rows is the total once paging is finished, with the current video excluded.
        assertEquals("every other video", 34, pageToEnd(relatedRows));
        related.setVideo(video("hlSession01"));
        StartApp.settle();
        relatedRows.scrollToPosition(0);
        StartApp.settle();
        // The scroll below runs while the list for the new video is still loading, so a load-more
        // page for the old video may already be queued.
        related.setVideo(video("ptGame01"));
        scrollToEnd(relatedRows); // while the new list loads
        StartApp.settle();
        relatedRows.scrollToPosition(0);
        StartApp.settle();
        // The first row belongs to the new video's list, so nothing from the earlier video was
        // kept or added after the switch.
        assertEquals("Pixel Trail Speedrun: Lava Caves", rowText(relatedRows, 0, R.id.txt_name));
    }

    @Test
    public void sendCommentRateAndSubscribe() throws Exception {
        launch(0);
        CommentFragment comments = CommentFragment.newInstance(video("hlSession01"));
        View commentView = show(comments);
        EditText field = (EditText) commentView.findViewById(R.id.edit_text);
        field.setText("Great set");
        commentView.findViewById(R.id.btn_send).performClick();
        StartApp.settle();
        // The sent comment is shown at position 0 with "You" as its author, read from the two text
        // views of that row.
        assertEquals("You: Great set", rowText(list(comments), 0, R.id.txt_author) + ": " + rowText(list(comments), 0, R.id.txt_content));
        // On success the field is emptied.
        assertEquals("", field.getText().toString());

        VideoInfoFragment info = VideoInfoFragment.newInstance(video("hlSession01"));
        View infoView = show(info);
        View likes = infoView.findViewById(R.id.view_likes);
        // Tapping the likes area raises 200 to 201 and selects the like button.
        likes.performClick();
        StartApp.settle();
        assertEquals("201 true", text(infoView.findViewById(R.id.txt_likes)) + " " + infoView.findViewById(R.id.btn_likes).isSelected());
        // Reloading the same video keeps the like selected, so the rating does not depend only on
        // this view's state.
        info.setVideo(video("hlSession01"));
        StartApp.settle();
        assertTrue("opened again", infoView.findViewById(R.id.btn_likes).isSelected());
        // A second tap undoes the like, returning to 200 and clearing the selection.
        likes.performClick();
        StartApp.settle();
        assertEquals("200 false", text(infoView.findViewById(R.id.txt_likes)) + " " + infoView.findViewById(R.id.btn_likes).isSelected());
        infoView.findViewById(R.id.view_dislikes).performClick();
        StartApp.settle();
        // The dislike count after the tap is 4 and its button is selected.
        assertEquals("4 true", text(infoView.findViewById(R.id.txt_dislikes)) + " " + infoView.findViewById(R.id.btn_dislikes).isSelected());

        Button subscribe = (Button) infoView.findViewById(R.id.btn_subscribe);
        // After subscribing, the button reads "Subscribed" and is disabled so it cannot be pressed
        // again.
        subscribe.performClick();
        StartApp.settle();
        assertEquals("Subscribed", subscribe.getText().toString());
        assertFalse(subscribe.isEnabled());

        // With the server stopped, sending fails; the toast reports it and the text stays in the
        // field.
        server.stop();
        field.setText("Second");
        commentView.findViewById(R.id.btn_send).performClick();
        StartApp.settle();
        assertEquals("Could not send the comment", ShadowToast.getTextOfLatestToast());
        assertEquals("Second", field.getText().toString());
    }

    @Test
    public void emptyResultShowsNoResult() throws Exception {
        for (int source = 0; source < 3; source++) {
            launch(source);
            // "zebra" matches nothing in any source.
            RecyclerView videos = search("zebra", 0);
            // The empty view is looked up as a sibling of the list inside the tab's parent layout.
            View tab = (View) videos.getParent();
            assertEquals(0, videos.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, tab.findViewById(R.id.view_empty).getVisibility());
            assertEquals("No result", text(tab.findViewById(R.id.txt_empty)));
        }
    }

    @Test
    public void failedRequestEndsTheLoadingRow() throws Exception {
        for (int source = 0; source < 3; source++) {
            launch(source);
            RecyclerView videos = search("harbor", 0);
            int rows = videos.getAdapter().getItemCount();
            // The observer records only insert and remove events that happen after the first page
            // has been shown.
            List<String> changes = watch(videos);
            server.stop();
            // Scrolling to the last row adds a loading row at index rows, and the failed request
            // removes that same row, giving "[+10, -10]" when rows is 10.
            videos.scrollToPosition(rows - 1);
            StartApp.settle();
            assertEquals("source " + source, "[+" + rows + ", -" + rows + "]", changes.toString());
            // No rows are lost after the failure, only the loading row goes away.
            assertEquals(rows, videos.getAdapter().getItemCount());

            // The server is still stopped, so this search fails on its first page.
            View tab = (View) search("harbor lights", 0).getParent();
            // The first-page progress bar is hidden and the empty view is shown instead.
            assertEquals("a failed first page ends its progress", View.GONE, tab.findViewById(R.id.progressBar).getVisibility());
            assertEquals(View.VISIBLE, tab.findViewById(R.id.view_empty).getVisibility());
            // The next source needs a working server, and the app has to be pointed at the new
            // instance.
            server = StandInServer.start();
            server.pointAppAt();
        }
    }

    @Test
    public void aLatePageOfTheOldSearchLeavesTheNewResults() throws Exception {
        // Runs in the order channels, then videos, both with source 2.
        for (int tab : new int[] {2, 0}) {
            launch(2);
            String again = tab == 0 ? "low tide" : "harbor lights";
            // The count for the search that is repeated later is taken first, so it can be
            // compared once the same query is shown again.
            int rows = search(again, tab).getAdapter().getItemCount();
            RecyclerView list = search(tab == 0 ? "harbor" : "studio", tab);
            // The old port is reused so that a listening socket that never replies takes the
            // server's place.
            int port = new java.net.URL(server.baseUrl()).getPort();
            server.stop();
            // The next page waits on a socket that does not answer until the new search is shown.
            java.net.ServerSocket silent = new java.net.ServerSocket(port, 5, java.net.InetAddress.getByName("127.0.0.1"));
            // Only the main looper is idled, so the next-page request stays blocked on the silent
            // socket.
            startPage(list);
            EditText bar = (EditText) main.findViewById(R.id.search_bar_text);
            bar.setText(again);
            bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Idling the main looper shows the new results while the old page request is still
            // waiting.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(rows, list.getAdapter().getItemCount());
            // Closing the socket ends the stalled request for the old search; after the settle the
            // count must still match, so its late result neither adds rows to the new list nor
            // removes any from it.
            silent.close();
            StartApp.settle();
            assertEquals("tab " + tab, rows, list.getAdapter().getItemCount());
            server = StandInServer.start();
            server.pointAppAt();
        }
    }

    @Test
    public void aFetchFromTheNetworkEndsItsCount() throws Exception {
        // Calls HttpRequester directly, outside any screen, with a callback that does nothing.
        HttpRequester requester = new HttpRequester(RuntimeEnvironment.getApplication());
        requester.fetch(new Request.Builder().url(server.baseUrl() + "yt/results?search_query=count").build(),
                new HttpRequester.ResponseCallback<Object>() {
                    @Override
                    public void onResponse(HttpRequester r, Exception error, Object response) {
                    }
                });
        StartApp.settle();
        // The request counter goes back to 0 once the fetch has finished and its callback has run.
        assertEquals(0, requester.activeRequests);
    }

    // ------------------------------------------------------------------ shared steps

    private void launch(int source) throws Exception {
        // The commit writes the preference synchronously, so the activity built on the next line
        // already reads the new source.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit()
                .putInt("source_mode", source).commit();
        // setup runs create, start and resume, and the settle lets the first loads finish.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle();
    }

    /** Search tab: type the query in the search bar, submit it, then tap the result tab. */
    private RecyclerView search(String query, int tab) throws Exception {
        // Reopening the search screen on each call lets search be called several times after one
        // launch.
        main.findViewById(R.id.ll_bottom_search).performClick();
        EditText bar = (EditText) main.findViewById(R.id.search_bar_text);
        bar.requestFocus();
        bar.setText(query);
        // Submitting runs the query before a tab is chosen; selecting the tab then shows the list
        // for that query.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchFragment screen = fragment(main.getSupportFragmentManager(), SearchFragment.class);
        ((TabLayout) screen.getView().findViewById(R.id.tab_layout)).getTabAt(tab).select();
        StartApp.settle();
        // Tab indexes 0, 1 and 2 map to videos, playlists and channels in this order.
        Class<?>[] tabs = {SearchVideosFragment.class, PlaylistSearchFragment.class, ChannelSearchFragment.class};
        return tabList(tabs[tab]);
    }

    private RecyclerView tabList(Class<?> type) {
        SearchFragment screen = fragment(main.getSupportFragmentManager(), SearchFragment.class);
        // The result tabs are children of SearchFragment, so they are looked up in its child
        // fragment manager rather than the activity's.
        return list((Fragment) fragment(screen.getChildFragmentManager(), type));
    }

    /** Hosts a fragment the way a screen adds it and lets its first load finish. */
    private View show(Fragment fragment) throws Exception {
        // commitNow attaches the fragment at once, so getView is not null after the settle.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        StartApp.settle();
        return fragment.getView();
    }

    /** Scrolls to the last row until no page is added; checks no loading row is left. */
    private static int pageToEnd(RecyclerView list) throws Exception {
        // Starting at -1 makes the loop run at least once, and the bound of 10 stops it if pages
        // never stop coming; for example 10, 20, 22, 22 ends on the repeated 22.
        int rows = -1;
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() != rows; i++) {
            rows = list.getAdapter().getItemCount();
            list.scrollToPosition(rows - 1);
            StartApp.settle();
        }
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // View type 0 is the normal row, so any other type still in the adapter is a loading row
        // that was never removed.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertEquals("no loading row", 0, adapter.getItemViewType(i));
        }
        return rows;
    }

    /** Scrolls to the end at once and waits for the work of the loads running, whose results stay queued. */
    private static void scrollToEnd(RecyclerView list) throws InterruptedException {
        // A scroll far past the end reaches the last row in one step and triggers the load of the
        // next page.
        list.scrollBy(0, 100000);
        // Joining the "BackgroundTask" threads waits for their work, while their results posted to
        // the main looper stay unhandled until a later settle.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("BackgroundTask")) {
                thread.join();
            }
        }
    }

    /** Scrolls to the last row and lets the scroll start its page, no further. */
    private static void startPage(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Idling the main looper without settling runs only the scroll and the start of the
        // request, not its completion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records row inserts (+position) and removals (-position). */
    private static List<String> watch(RecyclerView list) {
        final List<String> changes = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int position, int count) {
                // Inserts of zero rows are left out, so only real row additions are recorded.
                if (count > 0) {
                    changes.add("+" + position);
                }
            }

            @Override
            public void onItemRangeRemoved(int position, int count) {
                // Every removal is recorded, with no check on the count.
                changes.add("-" + position);
            }
        });
        return changes;
    }

    private static <T> T fragment(FragmentManager manager, Class<T> type) {
        // Returns the first fragment of the given type and fails the test with an AssertionError
        // if none is attached.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment fragment) {
        // Assumes the fragment's layout uses recycler_view as the id of its list.
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
    }

    /** The text of a row's view (id 0: the row itself is the text). */
    private static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be on screen.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return text(id == 0 ? row : row.findViewById(id));
    }

    private static int textColor(RecyclerView list, int position) {
        // Only valid for lists whose row itself is a TextView, such as the chips.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getCurrentTextColor();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static VideoObject video(String id) {
        // Every other field is left at its default, so screens must fetch the details by id.
        VideoObject video = new VideoObject();
        video.setId(id);
        return video;
    }
}
