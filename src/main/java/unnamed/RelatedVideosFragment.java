/*
 * Shows videos related to one video in a paged list. The video comes from the "object" argument
 * set by newInstance, or from setVideo. searchRelated loads the first page on a BackgroundTask,
 * and the scroll listener appends later pages through loadMore. Both loads share the single
 * loadTask slot, and loadingMore keeps a page load from starting while another load is pending.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

public class RelatedVideosFragment extends Fragment {

    private View emptyView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private Activity activity;

    private ArrayList<VideoObject> videos;
    BackgroundTask loadTask;
    private AppPreferences settings;
    private RemotePlaylistSource dataSource;
    private VideoAdapter videoAdapter;
    private VideoObject video;

    private int visibleThreshold = 5;
    private int lastVisible;
    private boolean loadingMore;
    private int totalItems;
    /**
     * Set at the end of setupViews. searchRelated does nothing until then.
     */
    private boolean ready = false;

    /**
     * Passes the video as a Parcelable argument so it travels with the fragment's arguments.
     */
    public static RelatedVideosFragment newInstance(VideoObject video) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", video);
        RelatedVideosFragment fragment = new RelatedVideosFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycleview_layout, container, false);

        activity = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            video = bundle.getParcelable("object");
        }

        settings = new AppPreferences(activity);
        dataSource = new RemotePlaylistSource(activity);
        videoAdapter = new VideoAdapter(activity);

        setupViews(view);
        // Runs after setupViews, so ready is already true and the first load starts at once.
        searchRelated();
        return view;
    }

    protected void setupViews(View view) {
        // Starts empty. searchRelated replaces it with the fetched list.
        videos = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItems = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();

                if (!loadingMore && totalItems <= lastVisible + visibleThreshold) {// Close to the end of the list: load the next page
                    // Unlike PlaylistFragment, the footer and loadingMore are set here, just
                    // before loadMore. Returning early leaves loadingMore false, so later scrolls
                    // check the token again.
                    if (dataSource == null) {
                        return;
                    }

                    if (dataSource.getNextPageToken() == null) {
                        return;
                    }

                    // A null item shows the loading footer
                    videos.add(null);
                    videoAdapter.notifyItemInserted(videos.size() - 1);
                    loadingMore = true;
                    loadMore();
                }
            }
        });

        videoAdapter.setOnVideoClickListener(new VideoAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(View view, int position) {
                AppUtils.openVideo(activity, videoAdapter.getVideos(), position);
            }
        });

        recyclerView.setAdapter(videoAdapter);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);

        emptyText = view.findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        ready = true;
    }

    private void searchRelated() {
        if (!ready) return;
        Log.e("RelatedFragment", "searchVideoById()---> : ");
        progressBar.setVisibility(View.VISIBLE);

        // loadTask holds only one load, so a page load still running is cancelled here. No page
        // loads until the new list is shown.
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadingMore = true;

        loadTask = new BackgroundTask(activity) {
            @Override
            protected void doInBackground() {
                // Replaces videos wholesale, so a footer added to the old list goes away with it.
                videos = dataSource.getRelatedVideos(video.getVideoId());
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                // Paging is re-enabled only once the new list is in the adapter.
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
                videoAdapter.setVideos(videos);
                if (videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    /**
     * Fetches the next related page. onPostExecute removes the null footer added by the scroll
     * listener and then appends the results. For example, 11 items become 10 and position 10 is
     * reported removed.
     */
    private void loadMore() {
        if (loadTask != null) {
            loadTask.cancel();
        }

        loadTask = new BackgroundTask(activity) {
            ArrayList<VideoObject> results = new ArrayList<>();

            @Override
            protected void doInBackground() {
                results = dataSource.getMoreRelatedVideos();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                loadingMore = false;
                videos.remove(videos.size() - 1);
                videoAdapter.notifyItemRemoved(videos.size());
                videoAdapter.addVideos(results);
            }
        };

        loadTask.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any load still held in loadTask.
        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    /**
     * Replaces the video and reloads. Before setupViews has run, only the video is stored, and
     * onCreateView's own searchRelated call then loads it.
     */
    public void setVideo(VideoObject videoObject) {
        this.video = videoObject;
        searchRelated();
    }
}
