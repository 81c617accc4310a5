/*
 * Shows a channel's videos in a vertical list and pages in more as the user nears the end. The
 * source mode from AppPreferences picks the fetch path for both the first page and later pages:
 * modes 0 and 1 go through loadVideos on a BackgroundTask, and mode 2 calls PlaylistApi with a
 * callback. The scroll listener, the loaders and their callbacks share videos, nextPageToken,
 * loading and loadTask, and loading holds back a second page request until the current one ends.
 * initViews must run before refreshVideos because of the ready check, and onCreateView keeps that
 * order.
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
import com.zalbevex.tubevideo.model.ChannelObject;
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

/**
 * Lists the videos of a channel
 */

public class ChannelVideosFragment extends Fragment {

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
     * Both are refreshed from the layout manager on every scroll event and read only inside the
     * scroll listener.
     */
    private int lastVisible;
    private int totalItems;
    // Data
    ArrayList<VideoObject> videos;
    private ChannelObject channel;
    /**
     * Cursor for the next page in modes 1 and 2, set by each result callback. When it is empty or
     * null, the load-more methods for those modes return early.
     */
    String nextPageToken;
    // Indicator variable
    private boolean ready = false;

    /**
     * Stores the channel under the "object" key, which onCreateView reads back into channel.
     */
    public static ChannelVideosFragment newInstance(ChannelObject channelObject) {
        Bundle args = new Bundle();
        args.putParcelable("object", channelObject);
        ChannelVideosFragment fragment = new ChannelVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycleview_layout, container, false);
        activity = getActivity();

        // get arguments
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            channel = bundle.getParcelable("object");
        }

        // The helpers are built before initViews, because the scroll and click listeners it
        // installs use settings and adapter.
        settings = new AppPreferences(activity);
        repository = new RemotePlaylistSource(activity);
        adapter = new VideoAdapter(activity);

        initViews(rootView);
        // refreshVideos does nothing until ready is set, which happens at the end of initViews, so
        // this call must come after it.
        refreshVideos();
        return rootView;
    }

    protected void initViews(View rootView) {
        // videos starts as an empty list, so a load-more call that comes before any page has
        // loaded adds to a real list.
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
                // Example: with 20 items and the last visible at position 15, 20 <= 15 + 5 holds
                // and a page loads. At position 14, 20 <= 19 fails and nothing happens.
                if (!loading && (totalItems <= (lastVisible + loadThreshold))) {
                    loading = true;
                    // Mode 0 Data API, 1 backend, 2 web pages, as in refreshVideos. Any other
                    // value leaves loading true, and no more pages load.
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

    public void refreshVideos(){
        if (ready){
            String userName = channel.getUserName();
            String channelPath = "";
            // handle whether we query by channel ID or by Username
            if (userName==null||userName.isEmpty()){
                channelPath = "channel/"+channel.getChannelId();
            } else {
                channelPath = "user/"+userName;
            }

            // Modes 0 and 1 both call loadVideos, which checks the mode again inside the
            // background work.
            if (settings.getSourceMode()==0){
                // Data API used
                loadVideos(channelPath);
            } else if (settings.getSourceMode()==1){
                // Token data used
                loadVideos(channelPath);
            } else if (settings.getSourceMode()==2){
                // Remote data used
                emptyView.setVisibility(View.GONE);
                // The list stays hidden and the spinner stays visible until the callback puts in
                // the first page.
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                PlaylistApi.channelVideos(activity, channelPath, new PlaylistApi.ResultCallback() {
                    @Override
                    public void onResult(ArrayList<VideoObject> videoObjects, String pageToken) {
                        // The callback's list replaces videos outright, and later pages are
                        // appended to it.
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
    }

    /**
     * Clears the list on screen and shows the spinner, then fetches the first page on a
     * BackgroundTask. onPostExecute shows whatever doInBackground left in videos.
     */
    public void loadVideos(final String channelPath){
        if (ready){
            videos = new ArrayList<>();
            adapter.setVideos(videos);
            progressBar.setVisibility(View.VISIBLE);

            // Cancelling the previous task keeps two loads from writing videos at once. No page
            // loads until this load is shown.
            if (loadTask!=null){
                loadTask.cancel();
            }
            loading = true;
            loadTask = new BackgroundTask(activity) {
                @Override
                protected void doInBackground() {
                    if (settings.getSourceMode()==0){
                        // The channel id passes through AppUtils.toUploadsPlaylistId first. In
                        // this mode the repository keeps the paging state, not nextPageToken.
                        videos = repository.getChannelVideos(AppUtils.toUploadsPlaylistId(channel.getChannelId()));
                    } else if (settings.getSourceMode()==1){
                        // The path is encoded first. The callback sets both videos and the cursor
                        // for the next page.
                        PlaylistApi.channelVideos(AppUtils.encode(channelPath), new PlaylistApi.ResultCallback() {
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
                    progressBar.setVisibility(View.GONE);
                    adapter.setVideos(videos);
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
        if (repository==null){
            return;
        }
        // Every early return here leaves loading true, so scrolling triggers no further Data API
        // loads. This happens when the results hold no more than is shown, or when fewer than 20
        // items are shown.
        if (repository.getTotalResults()<=adapter.getItemCount()){
            return;
        }
        // Example: with 15 items shown it returns, even if the repository reports more results.
        if (20>adapter.getItemCount()){
            return;
        }

        // A null entry stands for the loading row at the end of the list. onPostExecute removes it
        // before the new items are added.
        videos.add(null);
        // The insert notice is posted rather than called directly, because this runs inside
        // onScrolled and RecyclerView rejects adapter changes made during a scroll callback.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(videos.size()-1);
            }
        });

        // Only one load task runs at a time. Starting a page load cancels any earlier one.
        if (loadTask!=null){
            loadTask.cancel();
        }
        loadTask = new BackgroundTask(activity) {
            ArrayList<VideoObject> items = new ArrayList<VideoObject>();

            @Override
            protected void doInBackground() {
                    // The repository carries on from its own position after the previous channel
                    // page.
                    items = repository.loadMoreChannelVideos();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();

                loading = false;
                // Example: with 41 entries including the null row, removing the last one leaves
                // 40, and position 40 is reported as removed.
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

        // An empty cursor means there is no further page, so loading stays true and the listener
        // does not ask again.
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
                // The stored cursor is encoded before the call. The callback moves nextPageToken
                // on to the cursor of the page after this one.
                PlaylistApi.channelVideosNextPage(AppUtils.encode(nextPageToken), new PlaylistApi.ResultCallback() {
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
        // Unlike the other two load-more paths, no BackgroundTask is used here. The PlaylistApi
        // callback updates the list and the cursor itself, and no cancel reaches it.
        PlaylistApi.channelVideosNextPage(activity, nextPageToken, new PlaylistApi.ResultCallback() {
            @Override
            public void onResult(ArrayList<VideoObject> videoObjects, String pageToken) {
                nextPageToken = pageToken;
                loading = false;
                videos.remove(videos.size()-1);
                adapter.notifyItemRemoved(videos.size());
                adapter.addVideos(videoObjects);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any load task still pending when the fragment is destroyed.
        if (loadTask!=null){
            loadTask.cancel();
        }
    }
}
