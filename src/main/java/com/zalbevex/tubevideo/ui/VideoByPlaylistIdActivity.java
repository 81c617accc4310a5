/*
 * Displays a playlist's videos in a RecyclerView and pages in more of them when the list is
 * scrolled near its end. onCreate reads the PlaylistObject extra, builds the views and calls
 * loadFirstPage. After that, the scroll listener calls one of three load-more methods, picked by
 * the same source-mode setting that loadFirstPage uses. All of these paths share the fields
 * videos, nextPageToken and loading. The loading flag blocks new requests until a page arrives,
 * and a null entry appended to videos stands for the loading row until that page replaces it.
 */
package com.zalbevex.tubevideo.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.PlaylistObject;
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.PlaylistApi;
import unnamed.RemotePlaylistSource;
import unnamed.ThemeColors;
import unnamed.VideoAdapter;

/**
 * Shows the videos of one playlist and loads more as the user scrolls. The backend is chosen by
 * settings.getSourceMode(), which is 0, 1 or 2.
 */
public class VideoByPlaylistIdActivity extends BaseAppCompatActivity {

    /**
     * List passed to the adapter by setVideos. The load-more paths append a null placeholder to it
     * and later remove it, telling the adapter about each change by position.
     */
    ArrayList<VideoObject> videos;
    Activity activity;
    private AppPreferences settings;
    VideoAdapter adapter;
    Toolbar toolbar;
    /**
     * Current background load. Each load method that uses a BackgroundTask cancels the previous
     * one before starting its own.
     */
    public BackgroundTask loadTask;

    private PlaylistObject playlist;
    private RemotePlaylistSource videoLoader;
    private RecyclerView recyclerView;
    /**
     * Refreshed on every scroll event, together with totalItemCount, from the layout manager.
     */
    private int lastVisiblePosition;
    private int totalItemCount;
    /**
     * How many rows from the end of the list the last visible row may be before the next page is
     * requested.
     */
    private int preloadThreshold = 5;
    private ProgressBar progressBar;
    private View emptyView;
    private TextView emptyText;

    /**
     * Page token for modes 1 and 2, set by PlaylistApi callbacks. When it is null or empty, no
     * further page is requested. Mode 0 uses the token held by videoLoader instead.
     */
    String nextPageToken;
    /**
     * True while a page request runs, or once no next page exists. While it is true, the scroll
     * listener does nothing.
     */
    boolean loading;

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

        // Without the extra, an empty PlaylistObject is used, so the title falls back to
        // "PlayLists".
        if(getIntent().hasExtra("playlistObject")) {
            playlist = getIntent().getParcelableExtra("playlistObject");
        }
        else {
            playlist = new PlaylistObject();
        }
        setTitle(!TextUtils.isEmpty(playlist.getTitle()) ? playlist.getTitle() : "PlayLists");

        videoLoader = new RemotePlaylistSource(activity);
        settings = new AppPreferences(activity);
        adapter = new VideoAdapter(activity);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // This is the same manager set just above, read back from the RecyclerView for the scroll
        // listener.
        final LinearLayoutManager scrollManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both counts are read before the loading check, so they stay current even while a
                // request runs.
                totalItemCount = scrollManager.getItemCount();
                lastVisiblePosition = scrollManager.findLastVisibleItemPosition();
                if(loading) {
                    return;
                }
                // Near the end of the list: load the next page from the configured source
                if(totalItemCount <= (lastVisiblePosition + preloadThreshold)) {
                    // Example: with 20 rows and the last visible row at position 15, 20 <= 15 + 5
                    // holds. Setting loading here, before the dispatch, makes later scroll events
                    // return early until the page lands.
                    loading = true;
                    if(settings.getSourceMode() == 0) {
                        loadMoreFromSource();
                    }
                    else if(settings.getSourceMode() == 1) {
                        loadMoreFromApi();
                    }

                    else if(settings.getSourceMode() == 2) {
                        loadMoreFromApiAsync();
                    }
                }
            }
        });
        adapter.setOnVideoClickListener(new VideoAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(View v, int position) {
                // Opens the clicked row from the adapter's own list, so the position matches what
                // is on screen.
                AppUtils.openVideo(activity, adapter.getVideos(), position);
            }
        });
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = (TextView) findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        // applyTheme needs toolbar and settings, which are both assigned above.
        applyTheme();
        loadFirstPage();
        registerHiddenAdsReceiver();
    }

    public void loadFirstPage() {
        // Modes 0 and 1 share loadPlaylistVideos, which checks the mode again inside its task.
        // Mode 2 handles its result in a PlaylistApi callback.
        if(settings.getSourceMode() == 0) {
            loadPlaylistVideos();
        }
        else if(settings.getSourceMode() == 1) {
            loadPlaylistVideos();
        }
        else if(settings.getSourceMode() == 2) {
            // The list and the empty view stay hidden while the progress bar shows, until the
            // callback decides which one to reveal.
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            PlaylistApi.playlistVideos(activity, playlist.getId(), new PlaylistApi.ResultCallback() {
                @Override
                public void onResult(ArrayList<VideoObject> list, String nextPgToken) {
                    videos = list;
                    nextPageToken = nextPgToken;
                    // Clearing loading lets the scroll listener request the next page with the
                    // token just stored.
                    loading = false;
                    adapter.setVideos(videos);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if(videos.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                    else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    /**
     * Replaces videos with the first page from videoLoader (mode 0) or PlaylistApi (mode 1).
     * onPostExecute then hands the result to the adapter and shows or hides the empty view by its
     * size.
     */
    private void loadPlaylistVideos() {
        // An empty playlist id returns before the progress bar is shown, so nothing is loaded.
        if(TextUtils.isEmpty(playlist.getId())) {
            return;
        }
        if(loadTask != null) {
            loadTask.cancel();
        }
        videos = new ArrayList<VideoObject>();
        progressBar.setVisibility(View.VISIBLE);
        loading = false;
        loadTask = new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                if(settings.getSourceMode() == 0) {
                    // videoLoader keeps its own next-page token, which loadMoreFromSource checks
                    // later.
                    videos = videoLoader.getPlaylistVideos(playlist.getId());
                }
                else if(settings.getSourceMode() == 1) {
                    PlaylistApi.playlistVideos(playlist.getId(), new PlaylistApi.ResultCallback() {
                        @Override
                        public void onResult(ArrayList<VideoObject> list, String nextPgToken) {
                            videos = list;
                            // The token stored here is what loadMoreFromApi pages from.
                            nextPageToken = nextPgToken;
                        }
                    });
                }


            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                progressBar.setVisibility(View.GONE);
                // The adapter receives whatever list doInBackground left in videos.
                adapter.setVideos(videos);
                if(videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                }
                else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    /**
     * Mode 0 paging. It appends a loading placeholder, fetches the next page from videoLoader,
     * then swaps the placeholder for the new items.
     */
    private void loadMoreFromSource() {
        if(loadTask != null) {
            loadTask.cancel();
        }
        // With no loader or no next token, loading stays true, so the scroll listener stops asking
        // and the list is left unchanged.
        if(videoLoader == null) {
            loading = true;
            return;
        }

        if(videoLoader.getNextPageToken() == null) {
            loading = true;
            return;
        }

        // Placeholder item shows the loading row at the end of the list
        videos.add(null);
        // The insert is posted so the adapter is notified after the current scroll callback
        // returns, because RecyclerView rejects adapter changes made during a scroll callback.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(videos.size() - 1);
            }
        });
        loadTask = new BackgroundTask(activity) {
            // Holds the fetched page until onPostExecute adds it.
            ArrayList<VideoObject> items = new ArrayList<VideoObject>();

            @Override
            public void doInBackground() {
                items = videoLoader.getMorePlaylistVideos();
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                loading = false;
                // Example: 20 videos plus the placeholder make 21, inserted at index 20. After
                // removal the size is 20 again, which equals the removed index, so
                // notifyItemRemoved(20) is called.
                videos.remove(videos.size() - 1);
                adapter.notifyItemRemoved(videos.size());
                adapter.addVideos(items);
            }
        };
        loadTask.start();
    }

    /**
     * Mode 1 paging. It uses the same placeholder steps as loadMoreFromSource, but fetches by
     * nextPageToken through PlaylistApi.
     */
    private void loadMoreFromApi() {
        if(loadTask != null) {
            loadTask.cancel();
        }

        // An empty token means there is no next page, so loading stays true and scrolling triggers
        // nothing more.
        if(TextUtils.isEmpty(nextPageToken)) {
            loading = true;
            return;
        }

        videos.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(videos.size() - 1);
            }
        });
        loadTask = new BackgroundTask(activity) {
            // This field shadows the activity's videos and holds only the new page. The activity's
            // list is reached through VideoByPlaylistIdActivity.this below.
            ArrayList<VideoObject> videos = new ArrayList<VideoObject>();

            @Override
            public void doInBackground() {
                PlaylistApi.playlistVideosNextPage(nextPageToken, new PlaylistApi.ResultCallback() {
                    @Override
                    public void onResult(ArrayList<VideoObject> list, String nextPgToken) {
                        videos = list;
                        // Replacing the token makes the next call fetch the following page.
                        nextPageToken = nextPgToken;
                    }
                });
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                loading = false;
                // Removes the placeholder from the activity's list, not from the page field of the
                // same name.
                VideoByPlaylistIdActivity.this.videos.remove(VideoByPlaylistIdActivity.this.videos.size() - 1);
                adapter.notifyItemRemoved(VideoByPlaylistIdActivity.this.videos.size());
                adapter.addVideos(videos);
            }
        };
        loadTask.start();
    }

    /**
     * Loads the next page for source type 2 without a BackgroundTask. PlaylistApi.playlistVideosNextPage
     * delivers the page to the callback.
     */
    private void loadMoreFromApiAsync() {
        // Same end-of-pages rule as loadMoreFromApi: loading stays true when there is no token.
        if (TextUtils.isEmpty(nextPageToken)) {
            loading = true;
            return;
        }
        videos.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(videos.size() - 1);
            }
        });

        PlaylistApi.playlistVideosNextPage(activity, nextPageToken, new PlaylistApi.ResultCallback() {
            @Override
            public void onResult(ArrayList<VideoObject> list, String nextPgToken) {
                // The token, the placeholder removal and the append all happen in the callback,
                // because no task's onPostExecute runs for this mode.
                nextPageToken = nextPgToken;
                loading = false;
                videos.remove(videos.size() - 1);
                adapter.notifyItemRemoved(videos.size());
                adapter.addVideos(list);
            }
        });
    }

    /**
     * Colours the toolbar and status bar from the saved theme, and needs toolbar to be set
     * already.
     */
    private void applyTheme() {
        final ThemeColors themeColors = settings.getThemeColors();
        toolbar.setBackgroundColor(themeColors.getToolbarColor());
        applyStatusBarColor(themeColors);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarColor(ThemeColors themeColors) {
        // setStatusBarColor exists from Lollipop on. Clearing the translucent flag and drawing
        // system bar backgrounds lets the colour show.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(themeColors.getStatusBarColor());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(hiddenAdsReceiver);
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
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private void registerHiddenAdsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.videotube.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        registerReceiver(hiddenAdsReceiver, filter);
    }

    private BroadcastReceiver hiddenAdsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with any other action return at once.
            if(!"action.videotube.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING".equals(intent.getAction())) {
                return;
            }

        }
    };
}
