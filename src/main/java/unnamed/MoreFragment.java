/*
 * Builds a screen of three lists: the user's stored playlists, a menu whose entries open the
 * history and favorite screens, and a horizontal row of recently played videos. onCreateView
 * creates the repository, preferences and history store, then initialises each list, which starts
 * its own load. It then registers the refresh receiver and finally tints the section titles.
 * Playlists and recent videos load in BackgroundTasks kept in fields, so a reload cancels the
 * previous task. The receiver triggers these reloads and the restyling when change broadcasts
 * arrive.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.VideoObject;
import com.zalbevex.tubevideo.ui.FavoriteActivity;
import com.zalbevex.tubevideo.ui.HistoryActivity;
import com.zalbevex.tubevideo.ui.VideoDetailsOfMyPlaylistIdActivity;

import java.util.ArrayList;

/**
 * Shows the user's own playlists, a fixed two-entry menu and recently played videos. The receiver
 * is registered in onCreateView and unregistered in onDestroyView, so refresh broadcasts are
 * handled only between those two calls, once each.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Current playlist load, replaced on every loadPlaylists call.
     */
    BackgroundTask playlistTask;
    private PlaylistAdapter playlistAdapter;
    private MenuAdapter menuAdapter;
    private RecentVideosAdapter recentAdapter;
    private VideoManager historyStore;
    /**
     * Current recent-history load, replaced on every loadRecentVideos call.
     */
    private BackgroundTask historyTask;

    private AppPreferences prefs;
    private PlaylistRepository playlistStore;

    private Activity activity;

    private TextView playlistTitle;
    private TextView recentTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.view_fragment_more, container, false);

        activity = getActivity();
        playlistStore = new PlaylistRepository(activity);
        prefs = new AppPreferences(activity);
        historyStore = new VideoManager(activity);

        initPlaylistList(rootView);

        initMenuList(rootView);

        initRecentList(rootView);

        // These calls come after the init methods because the receiver and applyColorStyle use the
        // adapters and title views those methods assign.
        registerRefreshReceiver();

        applyColorStyle();

        return rootView;
    }

    /**
     * Always allows back navigation; nothing is intercepted.
     */
    public boolean canNavigateBack() {
        return true;
    }

    private void initRecentList(View rootView) {

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view_recent);
        // hasFixedSize() is the getter, so this call leaves the size setting as it was.
        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);

        recentAdapter = new RecentVideosAdapter(activity);
        recyclerView.setAdapter(recentAdapter);
        recentAdapter.setOnItemClickListener(new RecentVideosAdapter.RecentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The whole recent list and the tapped position are passed, so the opened video
                // comes with the full list around it.
                AppUtils.openVideo(activity, recentAdapter.getVideos(), position);
            }
        });

        recentTitle = rootView.findViewById(R.id.txt_recent);
        loadRecentVideos();
    }

    /**
     * Reloads recent history, both at creation and on the history refresh broadcast; any running
     * history task is cancelled first.
     */
    private void loadRecentVideos() {

        if (historyTask != null)
            historyTask.cancel();

        historyTask = new BackgroundTask(activity) {

            ArrayList<VideoObject> loaded = new ArrayList<>();

            @Override
            protected void doInBackground() {
                loaded = historyStore.getRecentHistory();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                recentAdapter.setVideos(loaded);
            }
        };
        historyTask.start();
    }

    private void initMenuList(View rootView) {

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view_2);
        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);

        menuAdapter = new MenuAdapter(activity);
        recyclerView.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(new MenuAdapter.MenuItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions follow the order in loadMenuItems: History at 0 and Favorite at 1; any
                // other position does nothing.
                switch (position) {
                    case 0:
                        activity.startActivity(new Intent(activity, HistoryActivity.class));
                        break;
                    case 1:
                        activity.startActivity(new Intent(activity, FavoriteActivity.class));
                        break;
                }
            }
        });

        loadMenuItems();
    }

    /**
     * Adding or reordering entries here requires updating the position switch in initMenuList to
     * match.
     */
    private void loadMenuItems() {
        ArrayList<PlaylistItem> items = new ArrayList<>();

        items.add(createHistoryItem());

        items.add(createFavoriteItem());

        menuAdapter.setItems(items);
    }

    private PlaylistItem createHistoryItem() {
        PlaylistItem item = new PlaylistItem();
        item.setName("History");
        item.setType(5000);
        return item;
    }

    private PlaylistItem createFavoriteItem() {
        PlaylistItem item = new PlaylistItem();
        item.setName("Favorite");
        item.setType(5001);
        return item;
    }

    private void initPlaylistList(View rootView) {

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view_playlist);
        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);

        playlistAdapter = new PlaylistAdapter(activity);
        recyclerView.setAdapter(playlistAdapter);
        playlistAdapter.setOnItemClickListener(new PlaylistAdapter.PlaylistClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openPlaylist(playlistAdapter.getItems().get(position));
            }
        });

        ImageView addButton = rootView.findViewById(R.id.btn_add_new);
        addButton.setOnClickListener(this);

        playlistTitle = rootView.findViewById(R.id.txt_playlist);
        loadPlaylists();
    }

    // only playlists without a remote id are opened here
    private void openPlaylist(PlaylistItem item) {
        if (TextUtils.isEmpty(item.getRemoteId())) {
            Intent intent = new Intent(activity, VideoDetailsOfMyPlaylistIdActivity.class);
            intent.putExtra("playlistId", item.getPlaylistId());
            intent.putExtra("playlistName", item.getName());
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_new) {
            // Only the add button is wired to this listener, so no other id reaches here.
            PlaylistDialog.show(activity);
        }
    }

    /**
     * Called at creation and on the playlist refresh broadcast. It cancels the running playlist
     * task and starts a new one that hands the repository's list to the adapter.
     */
    public void loadPlaylists() {

        if (playlistTask != null)
            playlistTask.cancel();

        playlistTask = new BackgroundTask(activity) {

            ArrayList<PlaylistItem> loaded = new ArrayList<>();

            @Override
            protected void doInBackground() {
                loaded = playlistStore.getPlaylists();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                playlistAdapter.setItems(loaded);
            }
        };
        playlistTask.start();
    }

    /**
     * Maps each broadcast to a refresh: playlists reload, bookmark changes only rebind the menu,
     * history changes reload recent videos and rebind the menu, and color changes restyle the
     * titles. The action strings must match registerRefreshReceiver's filter exactly, spelling
     * included.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("action.videotube.playings.ACTION_REFRESH_MYPLAYLIST")) {
                loadPlaylists();

            } else if (action.equals("action.videotube.playings.ACTION_REFESH_BOOKMARKS")) {
                menuAdapter.notifyDataSetChanged();

            } else if (action.equals("action.videotube.playings.ACTION_REFRESH_HISTORY")) {
                loadRecentVideos();
                menuAdapter.notifyDataSetChanged();

            } else if (action.equals("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE")) {
                applyColorStyle();
            }
        }
    };

    /**
     * Registers on the activity rather than the fragment, so onDestroyView must unregister through
     * the same activity reference.
     */
    private void registerRefreshReceiver() {

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("action.videotube.playings.ACTION_REFRESH_MYPLAYLIST");
        iFilter.addAction("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE");
        iFilter.addAction("action.videotube.playings.ACTION_REFESH_BOOKMARKS");
        iFilter.addAction("action.videotube.playings.ACTION_REFRESH_HISTORY");

        activity.registerReceiver(refreshReceiver, iFilter);
    }

    @Override
    public void onDestroyView() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // every onDestroyView must follow an onCreateView that registered it.
        activity.unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    /**
     * Both titles get the same background, built from the content background color and the theme's
     * primary color; this runs at creation and again on the color style broadcast.
     */
    private void applyColorStyle() {

        ThemeColors colors = prefs.getThemeColors();

        playlistTitle.setBackground(AppUtils.createTitleBackground(ColorResources.getColor(activity, R.color.view_content_background), colors.getPrimaryColor()));
        recentTitle.setBackground(AppUtils.createTitleBackground(ColorResources.getColor(activity, R.color.view_content_background), colors.getPrimaryColor()));
    }
}
