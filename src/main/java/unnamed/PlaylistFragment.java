/*
 * Shows a horizontal row of playlist categories above a vertical video list and keeps the list
 * filled as the user scrolls. onCreateView builds both lists before loadPlaylists runs, because
 * that task's onPostExecute fills categoryAdapter and selects the first playlist, which reaches
 * loadVideos and the list views. A first-page load replaces videos and clears loadingMore, while
 * the scroll listener sets loadingMore and appends pages through the loader that matches the
 * source mode. The fields videos, loadingMore, continuationToken, loadTask and videoAdapter have
 * package access so PlaylistLoadTask and PlaylistLoadCallback can read and write them. A
 * color-style broadcast re-binds the category chips, and onDestroy unregisters that receiver.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.PlaylistObject;
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Category chips come from the music.json asset, and picking one loads that playlist's videos from
 * the source given by settings.getSourceMode(). Source 0 uses dataSource, 1 a PlaylistApi search inside
 * a background task, and 2 a PlaylistApi fetch with a continuation token. Other values load nothing.
 */
public class PlaylistFragment extends Fragment {

    private RecyclerView videoList;
    private ProgressBar progressBar;
    private TextView emptyText;
    private Activity activity;
    /**
     * Created in onCreateView. Source 0 reads its first and next pages from it, and its next-page
     * token decides whether loadMoreLocal asks for more.
     */
    private RemotePlaylistSource dataSource;

    /**
     * Current list passed to videoAdapter.setVideos. Paging adds a null footer at its end, removes
     * the last element when the page arrives, and notifies the adapter by index, so the positions
     * must match what the adapter shows.
     */
    ArrayList<VideoObject> videos;
    /**
     * The single stored load task for sources 0 and 1. Starting a first-page or next-page load
     * cancels whatever it held.
     */
    BackgroundTask loadTask;
    AppPreferences settings;
    VideoAdapter videoAdapter;

    /**
     * Paging starts once the last visible position is within this many rows of the end. For
     * example, with 20 items and the last visible at 15, the check 20 <= 15 + 5 starts a load.
     */
    private int visibleThreshold = 5;
    private int lastVisible;
    /**
     * Blocks overlapping page loads. It is set when paging starts and cleared when a page or a
     * first page arrives. It stays true when no further page exists.
     */
    boolean loadingMore;
    private int totalItems;
    /**
     * Next-page token for sources 1 and 2, and null or empty means there are no more pages. The
     * PlaylistApi callbacks write it, including PlaylistLoadCallback.
     */
    String continuationToken;
    /**
     * Replaced by selectPlaylist. Its id is what loadVideos and loadPlaylistVideos fetch.
     */
    private PlaylistObject playlist;
    private CategoryAdapter categoryAdapter;

    private BroadcastReceiver colorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Comparing from the constant side means an intent with no action is simply ignored.
            if ("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE".equals(intent.getAction())) {
                refreshColors();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_fragment_top, container, false);

        // The activity is cached first because every helper below, including the background tasks
        // and the receiver registration, uses it.
        activity = getActivity();
        dataSource = new RemotePlaylistSource(activity);
        settings = new AppPreferences(activity);
        playlist = new PlaylistObject();

        // Both lists must exist before loadPlaylists, whose result touches categoryAdapter and,
        // through selectPlaylist, the video list views.
        setupVideoList(view);
        setupCategories(view);
        loadPlaylists();
        registerColorReceiver();

        return view;
    }

    private void setupCategories(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewCate);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        categoryAdapter = new CategoryAdapter(activity);
        recyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setCategoryClickListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(View view, int pos) {
                // selectPlaylist reloads only when the id differs, so tapping the chip already
                // selected only re-marks it.
                selectPlaylist(categoryAdapter.getPlaylists().get(pos));
                categoryAdapter.setSelectedPosition(pos);
            }
        });
    }

    private void setupVideoList(View view) {
        videoList = (RecyclerView) view.findViewById(R.id.recyclerView);
        videoList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        videoList.setLayoutManager(layoutManager);

        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Recomputed on every scroll event. dy is not checked, so any scroll near the end
                // can start paging.
                totalItems = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();

                if (!loadingMore && totalItems <= lastVisible + visibleThreshold) {// Close to the end of the list: load the next page
                    // Set before the loader runs so later scroll events are ignored. For a source
                    // outside 0 to 2 no loader runs, and the flag stays true until the next
                    // first-page load.
                    loadingMore = true;
                    if (settings.getSourceMode() == 0) {
                        loadMoreLocal();
                    } else if (settings.getSourceMode() == 1) {
                        loadMoreSearch();

                    } else if (settings.getSourceMode() == 2) {
                        loadMoreContinuation();
                    }
                }
            }
        });

        videoAdapter = new VideoAdapter(activity);
        videoList.setAdapter(videoAdapter);
        videoAdapter.setOnVideoClickListener(new VideoAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(View view, int position) {
                // The whole adapter list and the tapped index go to AppUtils.openVideo.
                AppUtils.openVideo(activity, videoAdapter.getVideos(), position);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        emptyText = (TextView) view.findViewById(R.id.txt_empty);
        emptyText.setText("No result");
    }

    /**
     * Sources 0 and 1 share loadPlaylistVideos. Source 2 calls PlaylistApi directly, without
     * loadTask.
     */
    public void loadVideos() {
        if (settings.getSourceMode() == 0) {
            loadPlaylistVideos();

        } else if (settings.getSourceMode() == 1) {
            loadPlaylistVideos();

        } else if (settings.getSourceMode() == 2) {
            // Source 2 hides both the list and the empty text while the first page loads.
            emptyText.setVisibility(View.GONE);
            videoList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            PlaylistApi.playlistVideos(activity, playlist.getId(), new PlaylistApi.ResultCallback() {
                @Override
                public void onResult(ArrayList<VideoObject> results, String nextPageToken) {
                    // The result replaces the list entirely and its token seeds
                    // loadMoreContinuation. Clearing loadingMore lets paging resume.
                    videos = results;
                    continuationToken = nextPageToken;
                    loadingMore = false;
                    videoAdapter.setVideos(videos);
                    progressBar.setVisibility(View.GONE);
                    videoList.setVisibility(View.VISIBLE);
                    if (videos.size() > 0) {
                        emptyText.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Loads the first page for sources 0 and 1 on a BackgroundTask: doInBackground fills videos
     * and onPostExecute shows it. Any earlier task is cancelled and dropped first, so loadTask
     * refers only to this load.
     */
    private void loadPlaylistVideos() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }

        // A new empty list lets onPostExecute call size() even when neither branch assigns videos.
        videos = new ArrayList<>();
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        videoList.setVisibility(View.GONE);

        loadTask = new BackgroundTask(activity) {
            @Override
            protected void doInBackground() {
                if (settings.getSourceMode() == 0) {
                    // Source 0 returns the page directly and replaces the empty list.
                    videos = dataSource.getPlaylistVideos(playlist.getId());
                } else if (settings.getSourceMode() == 1) {
                    // onPostExecute reads videos and continuationToken, so this branch fills the list
                    // only if the callback runs before doInBackground returns.
                    PlaylistApi.playlistVideos(playlist.getId(), new PlaylistApi.ResultCallback() {
                        @Override
                        public void onResult(ArrayList<VideoObject> results, String nextPageToken) {
                            videos = results;
                            continuationToken = nextPageToken;
                        }
                    });
                }
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                // Clearing loadingMore here also re-enables paging that was left blocked after the
                // previous playlist ran out of pages.
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
                videoAdapter.setVideos(videos);
                if (videos.size() > 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
                videoList.setVisibility(View.VISIBLE);
            }
        };
        loadTask.start();
    }

    /**
     * Paging for source 0. With no dataSource or no next-page token, loadingMore stays true, which
     * stops further attempts until the next first-page load resets it.
     */
    private void loadMoreLocal() {
        // The stored task is cancelled but kept. It is replaced below only once a page is actually
        // requested.
        if (loadTask != null) {
            loadTask.cancel();
        }

        if (dataSource == null) {
            loadingMore = true;
            return;
        }

        if (dataSource.getNextPageToken() == null) {
            loadingMore = true;
            return;
        }

        // A null item shows the loading footer
        videos.add(null);
        // Posting delays the insert notification until the current scroll callback has returned.
        videoList.post(new Runnable() {
            @Override
            public void run() {
                // The index is read when the runnable runs. With 20 videos plus the footer, that
                // is position 20.
                videoAdapter.notifyItemInserted(videos.size() - 1);
            }
        });

        loadTask = new BackgroundTask(activity) {
            ArrayList<VideoObject> results = new ArrayList<>();

            @Override
            protected void doInBackground() {
                results = dataSource.getMorePlaylistVideos();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                loadingMore = false;
                // Removes the footer, which is the last element. For example, 21 items become 20,
                // position 20 (the old footer slot) is reported removed, and then the new page is
                // appended.
                videos.remove(videos.size() - 1);
                videoAdapter.notifyItemRemoved(videos.size());
                videoAdapter.addVideos(results);
            }
        };

        loadTask.start();
    }

    /**
     * Source 1 paging. After the footer is added, PlaylistLoadTask requests the next page with
     * continuationToken and removes the footer in its onPostExecute.
     */
    private void loadMoreSearch() {
        if (loadTask != null) {
            loadTask.cancel();
        }

        // A missing token means the last page was reached. loadingMore stays set so scrolling
        // stops asking.
        if (TextUtils.isEmpty(continuationToken)) {
            loadingMore = true;
            return;
        }

        videos.add(null);
        videoList.post(new Runnable() {
            @Override
            public void run() {
                videoAdapter.notifyItemInserted(videos.size() - 1);
            }
        });
        // The task receives this fragment so it can reach videos, videoAdapter, loadingMore and
        // continuationToken directly.
        loadTask = new PlaylistLoadTask(this, activity);
        loadTask.start();
    }

    private void loadMoreContinuation() {
        // Paging for source 2 uses the PlaylistApi callback instead of loadTask. The callback
        // removes the footer and stores the next token.
        if (TextUtils.isEmpty(continuationToken)) {
            loadingMore = true;
            return;
        }

        videos.add(null);
        videoList.post(new Runnable() {
            @Override
            public void run() {
                videoAdapter.notifyItemInserted(videos.size() - 1);
            }
        });

        // The token is read now. The callback overwrites it with the next one, and an empty token
        // ends paging on the next scroll.
        PlaylistApi.playlistVideosNextPage(activity, continuationToken, new PlaylistApi.ResultCallback() {
            @Override
            public void onResult(ArrayList<VideoObject> results, String nextPageToken) {
                continuationToken = nextPageToken;
                loadingMore = false;
                videos.remove(videos.size() - 1);
                videoAdapter.notifyItemRemoved(videos.size());
                videoAdapter.addVideos(results);
            }
        });
    }

    /**
     * Reloads only when the id changes, so selecting the current playlist again keeps the loaded
     * list and its paging state.
     */
    public void selectPlaylist(PlaylistObject playlist) {
        if (!this.playlist.getId().equals(playlist.getId())) {
            this.playlist = playlist;
            loadVideos();
        }
    }

    private void registerColorReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE");
        // Registered on the activity. onDestroy unregisters it from the same activity.
        activity.registerReceiver(colorReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(colorReceiver);
    }

    private void refreshColors() {
        // Refresh UI colors
        settings.getThemeColors();
        // Re-binds every category chip after the color style changes.
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the categories from the asset in a task that is not stored in loadTask, so video loads
     * never cancel it. On completion it selects the first category, which starts the first video
     * load. With no categories, nothing is selected and the video list stays as set up.
     */
    private void loadPlaylists() {
        new BackgroundTask(activity) {
            ArrayList<PlaylistObject> playlists = new ArrayList<>();

            @Override
            protected void doInBackground() {
                playlists = readMusicPlaylists();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                categoryAdapter.setPlaylists(playlists);
                if (playlists.size() > 0) {
                    categoryAdapter.setSelectedPosition(0);
                    selectPlaylist(playlists.get(0));
                }
            }
        }.start();
    }

    /**
     * Each entry in the "musics" array needs id, name and image strings. A parse error stops the
     * loop but keeps the entries read so far, and a missing or empty asset gives an empty list.
     */
    private ArrayList<PlaylistObject> readMusicPlaylists() {
        ArrayList<PlaylistObject> playlistObjects = new ArrayList<>();
        String json = AppUtils.readAsset(activity, "music.json");

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray musics = jsonObject.getJSONArray("musics");
                for (int i = 0; i < musics.length(); i++) {
                    JSONObject music = musics.getJSONObject(i);
                    String id = music.getString("id");
                    String name = music.getString("name");
                    String imageUrl = music.getString("image");

                    PlaylistObject playlistObject = new PlaylistObject();
                    playlistObject.setId(id);
                    playlistObject.setTitle(name);
                    playlistObject.setImage(imageUrl);
                    playlistObjects.add(playlistObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return playlistObjects;
    }
}
