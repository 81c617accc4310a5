/*
 * Lists the videos saved in one local playlist, chosen by the playlistId extra, and lets the user
 * empty it. loadVideos reads the playlist from VideoManager in a BackgroundTask, then updates the
 * adapter, progress bar, empty view and clear menu item when it ends. The clear action asks for
 * confirmation, deletes the items, rewrites the playlist record and sends the refresh broadcast.
 * refreshReceiver answers that broadcast by calling loadVideos again. The load, the menu creation
 * and the clear all share videos and clearMenuItem, and may run in either order.
 */
package com.zalbevex.tubevideo.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.ItemDeleter;
import unnamed.PlaylistItem;
import unnamed.PlaylistRepository;
import unnamed.ThemeColors;
import unnamed.VideoDetailsAdapter;
import unnamed.VideoManager;

public class VideoDetailsOfMyPlaylistIdActivity extends BaseAppCompatActivity {

    Activity activity;
    Toolbar toolbar;
    AppPreferences settings;
    ItemDeleter itemDeleter;
    BackgroundTask loadTask;

    private VideoDetailsAdapter adapter;
    private ArrayList<VideoObject> videos;
    private PlaylistRepository playlistManager;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    private TextView emptyText;
    View rootView;
    MenuItem clearMenuItem;

    private VideoManager videoRepo;
    /**
     * Stays 0 unless readPlaylistExtras finds the "playlistId" key.
     */
    private int playlistId = 0;
    private boolean refreshReceiverRegistered = false;

    /**
     * Reloads the list on the refresh action, including the broadcast this activity sends itself
     * after a clear.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("action.videotube.playings.ACTION_REFRESH_MYPLAYLIST")) {
                loadVideos();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_recycleview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

        activity = this;
        settings = new AppPreferences(activity);
        videoRepo = new VideoManager(activity);
        playlistManager = new PlaylistRepository(activity);
        itemDeleter = new ItemDeleter(activity);
        // Must run before loadVideos, which reads playlistId.
        readPlaylistExtras();

        adapter = new VideoDetailsAdapter(activity);
        // Starts empty so onCreateOptionsMenu can read its size before the first load ends.
        videos = new ArrayList<VideoObject>();

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        adapter.setOnVideoClickListener(new VideoDetailsAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(View v, int position) {
                // Uses the adapter's list, the rows on screen, which a load or a clear replaces
                // only when it ends.
                AppUtils.openVideo(activity, adapter.getVideos(), position);
            }
        });
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        rootView = findViewById(R.id.view_root);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = (TextView) findViewById(R.id.txt_empty);
        emptyText.setText("No result");
        applyTheme();
        // The receiver is registered before the first load, so a refresh sent during that load is
        // not missed.
        registerRefreshReceiver();
        loadVideos();
    }

    private void applyTheme() {
        final ThemeColors themeColors = settings.getThemeColors();
        toolbar.setBackgroundColor(themeColors.getToolbarColor());
        applyStatusBarColor(themeColors);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarColor(ThemeColors themeColors) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(themeColors.getStatusBarColor());
        }

    }

    /**
     * The title is set only when the id key is present. Without extras, both the title and
     * playlistId keep their defaults. Returns playlistId.
     */
    private int readPlaylistExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey("playlistId")) {
                playlistId = extras.getInt("playlistId");
                setTitle(extras.getString("playlistName"));
            }
        }
        return playlistId;
    }


    private void registerRefreshReceiver() {
        // Registered once, in onCreate; onResume finds it registered and onDestroy releases it.
        if (refreshReceiverRegistered) {
            return;
        }
        refreshReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.videotube.playings.ACTION_REFRESH_MYPLAYLIST");
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The receiver is released before the superclass teardown.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Cancels any running load, then reads the playlist in the background. videos is emptied at
     * the start, so a menu built mid-load hides the clear item until onPostExecute shows it.
     */
    private void loadVideos() {
        if(loadTask != null) {
            loadTask.cancel();
        }
        progressBar.setVisibility(View.VISIBLE);
        videos = new ArrayList<VideoObject>();
        loadTask = new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                videos = videoRepo.getPlaylistVideos(playlistId);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                progressBar.setVisibility(View.GONE);
                // Hands the adapter the list that doInBackground returned from VideoManager.
                adapter.setVideos(videos);
                if (videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    // clearMenuItem is null if the menu has not been built yet. In that case
                    // onCreateOptionsMenu sets its visibility from videos when it runs.
                    if(clearMenuItem != null) {
                        clearMenuItem.setVisible(true);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    if(clearMenuItem != null) {
                        clearMenuItem.setVisible(false);
                    }
                }
            }
        };
        loadTask.start();
    }

    @Override
    public void onBackPressed() {
        // When floating mode is above 0, back broadcasts that mode instead of finishing the
        // activity.
        if(settings.getFloatingMode() > 0) {
            Intent intent = new Intent("action.videotube.playings.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", settings.getFloatingMode());
            sendBroadcast(intent);
        }
        else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the flag already set by onCreate, this call returns at once.
        registerRefreshReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_clear, menu);
        // The clear item is shown only when the current list has videos.
        clearMenuItem = menu.findItem(R.id.action_menu);
        if (videos.size() > 0) {
            if(clearMenuItem != null) {
                clearMenuItem.setVisible(true);
            }
        } else {
            if(clearMenuItem != null) {
                clearMenuItem.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The menu's action_menu item is the clear action and opens the confirmation.
        if (id == R.id.action_menu) {
            showClearConfirmDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showClearConfirmDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.confirm));
        builder.setMessage(getResources().getString(R.string.message_confirm_delete_all_item_of_playlist));
        // Cancel has no listener, so it only dismisses the dialog. Only Ok clears.
        builder.setCancelable(true);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearAllItems();
            }
        });
        builder.show();
    }

    /**
     * Deletes the items in doInBackground, then shows the empty state. The list is new and empty
     * here, so the empty view is always shown.
     */
    private void clearAllItems() {
        new BackgroundTask(activity) {

            @Override
            public void doInBackground() {
                deletePlaylistItems();
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                videos = new ArrayList<VideoObject>();
                adapter.setVideos(videos);
                if(videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                }
                else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }.start();
    }

    /**
     * Deletes the playlist's items and calls updatePlaylist with this id, empty strings and 0. It
     * then broadcasts the refresh action, which reaches refreshReceiver and so calls loadVideos.
     */
    public void deletePlaylistItems() {
        itemDeleter.deleteItems(playlistId);
        playlistManager.updatePlaylist(new PlaylistItem(playlistId, "", "", 0));
        activity.sendBroadcast(new Intent("action.videotube.playings.ACTION_REFRESH_MYPLAYLIST"));
    }
}
