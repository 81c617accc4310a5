/*
 * Runs a search and lists the matching videos, paging in more results as the user scrolls near the
 * end. setQuery is the entry point: it searches only for a changed query, and searchVideos picks
 * the path by source mode. Modes 0 and 1 go through startSearch on a BackgroundTask, and mode 2
 * goes through a PlaylistApi callback. The scroll listener and the load-more methods share videos,
 * nextPageToken, loading and loadTask with the first-page loaders. initViews creates settings and
 * sets ready, so the view must exist before any search runs.
 */
package unnamed;

import android.app.Activity;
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
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

/**
 * Lists the videos found for a search query
 */

public class SearchVideosFragment extends Fragment {
    
    // Views
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private View emptyView;

    // Adapters
    VideoAdapter adapter;

    // Helpers
    private Activity activity;
    private RemotePlaylistSource repository;

    // Settings
    private AppPreferences settings;

    // Background loading
    BackgroundTask loadTask;
    boolean loading; // Check variable to detect when currently recyclerView is loading
    private int loadThreshold = 5; // Starts loading to next page when 5 items left before our last visible
    /**
     * Both are refreshed on every scroll event and read only inside the scroll listener.
     */
    private int lastVisible;
    private int totalItems;

    // Data
    ArrayList<VideoObject> videos;
    /**
     * Cursor for the next page in modes 1 and 2. When it is empty or null, the load-more methods
     * for those modes return early.
     */
    String nextPageToken;
    /**
     * Starts empty, so the first setQuery with any non-empty text differs from it and triggers a
     * search.
     */
    private String query = ""; 

    // Indicator variable
    private boolean ready = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycleview_layout, container, false);
        // Only inflates here. All helpers and listeners are created in initViews.
        initViews(rootView);
        return rootView;
    }

    protected void initViews(View rootView) {
        activity = getActivity();
        assert activity != null;

        settings = new AppPreferences(activity);
        repository = new RemotePlaylistSource(activity);

        adapter = new VideoAdapter(activity);
        videos = new ArrayList<>();

        // recycler view
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy); // dx = horizontal scroll, dy = vertical scroll

                totalItems = linearLayoutManager.getItemCount();
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 30 items and the last visible at position 24, 30 <= 29 fails. At
                // position 25, 30 <= 30 holds and the next page loads.
                if (!loading && (totalItems <= (lastVisible + loadThreshold))) {
                    loading = true;

                    // Mode 0 is the Data API, 1 the backend, 2 web pages. Other values leave loading
                    // true, and no more pages load.
                    if (settings.getSourceMode() == 0) {
                        loadMoreFromDataApi();
                    } else if (settings.getSourceMode() == 1) {
                        loadMoreByToken();
                    } else if (settings.getSourceMode() == 2) {
                        loadMoreRemote();
                    }
                }

            }
        });

        adapter.setOnVideoClickListener(new VideoAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(View view, int position) {
                // Opens the tapped position in the adapter's own list, not in the videos field.
                AppUtils.openVideo(activity, adapter.getVideos(), position);
            }
        });
        recyclerView.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        emptyView = rootView.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = rootView.findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        ready = true;
    }

    public void setQuery(String query){
        // Repeating the same query starts nothing. Example: setQuery("cats") twice runs one
        // search.
        if (!this.query.equals(query)){
            this.query = query;
            searchVideos(query);
        }
    }

    public void searchVideos(final String query){
        // Modes 0 and 1 share startSearch, which checks the mode again inside its background work.
        if (settings.getSourceMode()==0){
            startSearch(query);
        } else if (settings.getSourceMode()==1){
            startSearch(query);
        } else if (settings.getSourceMode()==2){
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // In this mode the query is encoded before the request, and the list stays hidden
            // until the callback fills it.
            PlaylistApi.searchVideos(activity, AppUtils.encode(query), new PlaylistApi.ResultCallback() {
                @Override
                public void onResult(ArrayList<VideoObject> videoObjects, String pageToken) {
                    // The callback's list replaces videos, and later pages are appended to it.
                    videos = videoObjects;
                    nextPageToken = pageToken;
                    loading = false;

                    adapter.setVideos(videos);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    if (videos.size()>0){
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Does nothing until initViews has set ready, or when the query is null or empty. In those
     * cases the current results stay on screen.
     */
    public void startSearch(final String query){
        if (ready && !TextUtils.isEmpty(query)) {

            // Cancels any pending search or page load so that only this search writes videos.
            if (loadTask!=null){
                loadTask.cancel();
            }
            // The adapter keeps its old list until onPostExecute hands over the new one. The
            // recycler is hidden meanwhile.
            videos = new ArrayList<>();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            loadTask = new BackgroundTask(activity) {
                @Override
                protected void doInBackground() {
                    if (settings.getSourceMode()==0){
                        // In mode 0 the repository keeps the search paging state, which
                        // loadMoreFromDataApi later checks through getNextPageToken.
                        videos = repository.searchVideos(query);
                    } else if (settings.getSourceMode()==1){
                        // The encoded query is passed with null as the second argument. The
                        // callback stores the results and the next cursor.
                        PlaylistApi.searchVideos(AppUtils.encode(query), null, new PlaylistApi.ResultCallback() {
                            @Override
                            public void onResult(ArrayList<VideoObject> videoObjects, String pageToken) {
                                videos = videoObjects;
                                nextPageToken = pageToken;
                            }
                        });
                    }
                }

                @Override
                protected void onPostExecute() {
                    super.onPostExecute();

                    loading = false;
                    adapter.setVideos(videos);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // An empty result shows the "No result" view set up in initViews.
                    if (videos.size()>0){
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            };
            loadTask.start();
        }
    }

    private void loadMoreFromDataApi(){
        // The cancel comes before the checks, so even a call that returns early drops any pending
        // task.
        if (loadTask!=null){
            loadTask.cancel();
        }

        if (repository==null){
            loading = true;
            return;
        }
        // No repository or no cursor means no more Data API results. loading stays true so scrolling
        // stops asking.
        if (repository.getNextPageToken()==null){
            loading = true;
            return;
        }

        // A null entry marks the loading row. The insert notice is posted because adapter changes
        // are not allowed inside a RecyclerView scroll callback.
        videos.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(videos.size()-1);
            }
        });

        loadTask = new BackgroundTask(activity) {
            ArrayList<VideoObject> items = new ArrayList<>();

            @Override
            protected void doInBackground() {
                // The repository carries on from its own cursor after the previous search page.
                items = repository.loadMoreSearchResults();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();

                loading = false;
                // Example: with 21 entries including the null row, removal leaves 20, and position
                // 20 is reported as removed.
                videos.remove(videos.size()-1);
                adapter.notifyItemRemoved(videos.size());
                adapter.addVideos(items);
            }
        };
        loadTask.start();
    }

    private void loadMoreByToken(){
        if (loadTask!=null){
            loadTask.cancel();
        }

        // An empty cursor means there is no further page, so loading stays true and scrolling does
        // not ask again.
        if(TextUtils.isEmpty(nextPageToken)){
            loading = true;
            return;
        }

        videos.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(videos.size()-1);
            }
        });

        loadTask = new BackgroundTask(activity) {
            ArrayList<VideoObject> items = new ArrayList<>();

            @Override
            protected void doInBackground() {
                // The stored cursor is passed as it is. The callback moves nextPageToken on to the
                // following page.
                PlaylistApi.searchVideosNextPage(nextPageToken, new PlaylistApi.ResultCallback() {
                    @Override
                    public void onResult(ArrayList<VideoObject> videoObjects, String pageToken) {
                        items = videoObjects;
                        nextPageToken = pageToken;
                    }
                });
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();

                loading = false;
                videos.remove(videos.size()-1);
                adapter.notifyItemRemoved(videos.size());
                adapter.addVideos(items);
            }
        };
        loadTask.start();
    }

    private void loadMoreRemote(){
        if (TextUtils.isEmpty(nextPageToken)){
            loading = true;
            return;
        }
        videos.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(videos.size()-1);
            }
        });
        // Mode 2 pages arrive through a callback rather than loadTask, so no cancel reaches them;
        // a page of a list that a new search has replaced since is dropped.
        final ArrayList<VideoObject> pageOf = videos;
        PlaylistApi.searchVideosNextPage(activity, nextPageToken, new PlaylistApi.ResultCallback() {
            @Override
            public void onResult(ArrayList<VideoObject> videoObjects, String pageToken) {
                if (pageOf != videos) return;
                // Only a page for the list that is still current gets this far, so its cursor can
                // safely replace the stored one.
                nextPageToken = pageToken;
                loading = false;
                videos.remove(videos.size()-1);
                adapter.notifyItemRemoved(videos.size());
                adapter.addVideos(videoObjects);
            }
        });
    }
}
