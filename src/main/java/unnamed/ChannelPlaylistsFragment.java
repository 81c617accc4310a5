/*
 * Shows a channel's playlists in a scrolling list and pages in more as the user nears the end.
 * onCreateView reads the channel from the arguments and builds the helpers and views. loadContent
 * then picks a loading path by the preference source mode: modes 0 and 1 run a BackgroundTask
 * through loadPlaylistsFromUrl, and mode 2 calls PlaylistApi with a callback. The scroll listener,
 * guarded by isLoading, calls one of three load-more methods by the same mode. Each of them
 * appends a null loading row, and its completion removes that row, clears isLoading and appends
 * the page; for mode 1, ChannelPlaylistLoadMoreTask does this through the package-private fields.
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
import com.zalbevex.tubevideo.model.PlaylistObject;

import java.util.ArrayList;

public class ChannelPlaylistsFragment extends Fragment {

    private static final String OBJECT_KEY = "object";
    /**
     * Margin from the end: scrolling requests a page once the last visible position is within this
     * many items of the item count.
     */
    private final int prefetchThreshold = 5;
    private ChannelObject channel;
    private Activity activity;
    private ProgressBar progressBar;
    private RemotePlaylistSource playlistStore;
    /**
     * Backing list for the adapter, shared with ChannelPlaylistLoadMoreTask; while a page is
     * loading, its last entry is a null loading row.
     */
    ArrayList<PlaylistObject> playlists;
    PlaylistListAdapter playlistAdapter;
    /**
     * Token for the next page in modes 1 and 2, written by each result callback; when it is null
     * or empty, paging stops.
     */
    String nextPageToken;
    /**
     * Guard against overlapping page requests: set when a request starts and cleared by its
     * completion, but left true when no further page exists, so scrolling stops asking.
     */
    boolean isLoading;
    private int totalItemCount;
    private int lastVisiblePosition;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private View emptyView;
    private AppPreferences prefs;

    /**
     * Each new load cancels the previous task before replacing it, and onDestroy cancels the last
     * one.
     */
    BackgroundTask loadTask;
    /**
     * Set only at the end of initRecyclerView; loadContent and loadPlaylistsFromUrl do nothing
     * before that because they touch the views.
     */
    private boolean viewCreated = false;

    /**
     * loadContent dereferences the channel, which is set only when the arguments carry it, so
     * instances need to come from here.
     */
    public static ChannelPlaylistsFragment newInstance(ChannelObject channel) {
        Bundle args = new Bundle();
        args.putParcelable(OBJECT_KEY, channel);
        ChannelPlaylistsFragment fragment = new ChannelPlaylistsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.recycleview_layout, container, false);
        activity = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            channel = args.getParcelable(OBJECT_KEY);
        }

        // The adapter must exist before initRecyclerView attaches its click listener, and
        // loadContent runs last because it checks viewCreated and uses the views.
        prefs = new AppPreferences(activity);
        playlistStore = new RemotePlaylistSource(activity);
        playlistAdapter = new PlaylistListAdapter(activity);

        initRecyclerView(rootView);
        loadContent();
        return rootView;
    }

    protected void initRecyclerView(View rootView) {

        playlists = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager scrollLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(scrollLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = scrollLayoutManager.getItemCount();
                lastVisiblePosition = scrollLayoutManager.findLastVisibleItemPosition();

                // Example: with 20 items and last visible position 15, 20 <= 15 + 5 triggers a
                // load; isLoading is set first so later scroll events skip until the load
                // completes.
                if (!isLoading && (totalItemCount <= (lastVisiblePosition + prefetchThreshold))) {

                    isLoading = true;

                    // Modes other than 0, 1 and 2 dispatch nothing, so isLoading stays true.
                    if (prefs.getSourceMode() == 0) {
                        loadMoreFromStore();
                    } else if (prefs.getSourceMode() == 1) {
                        loadMoreByToken();
                    } else if (prefs.getSourceMode() == 2) {
                        loadNextPage();
                    }
                }
            }
        });

        playlistAdapter.setOnItemClickListener(new PlaylistListAdapter.PlaylistItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppUtils.openPlaylist(activity, playlistAdapter.getItems().get(position));
            }
        });
        recyclerView.setAdapter(playlistAdapter);

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        emptyView = rootView.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);

        emptyText = rootView.findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        viewCreated = true;
    }

    public void loadContent() {

        if (viewCreated) {
            String channelPath;

            // A non-empty user name wins: user name "abc" gives "user/abc"; otherwise the path is
            // "channel/" plus the channel id.
            String userName = channel.getUserName();
            if (userName != null && !userName.isEmpty()) {
                channelPath = "user/" + userName;
            } else {
                channelPath = "channel/" + channel.getChannelId();
            }

            // Modes 0 and 1 both go through loadPlaylistsFromUrl; mode 2 requests through
            // PlaylistApi and fills the list in the callback.
            if (prefs.getSourceMode() == 0) {
                loadPlaylistsFromUrl(channelPath);
            } else if (prefs.getSourceMode() == 1) {
                loadPlaylistsFromUrl(channelPath);
            } else if (prefs.getSourceMode() == 2) {
                // Only this mode hides the list while loading; the callback shows it again and
                // chooses between the list and the empty view.
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

                PlaylistApi.channelPlaylists(activity, channelPath, new PlaylistApi.PlaylistsCallback() {
                    @Override
                    public void onResult(ArrayList<PlaylistObject> loaded, String token) {
                        // The callback replaces the whole list, so the token of this first page is
                        // where loadNextPage starts.
                        playlists = loaded;
                        nextPageToken = token;
                        isLoading = false;

                        playlistAdapter.setItems(playlists);

                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        if (playlists.size() > 0) {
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
     * The url argument only matters in mode 1; mode 0 builds its query from the channel id.
     */
    public void loadPlaylistsFromUrl(String url) {

        if (viewCreated) {

            // The list is cleared before the activity check, so the screen empties even when the
            // fragment is detached and no load follows.
            playlists = new ArrayList<>();
            playlistAdapter.setItems(playlists);

            if (getActivity() == null) {
                return;
            }

            progressBar.setVisibility(View.VISIBLE);

            if (loadTask != null)
                loadTask.cancel();

            loadTask = new BackgroundTask(activity) {

                @Override
                protected void doInBackground() {

                    if (prefs.getSourceMode() == 0) {

                        playlists = playlistStore.getChannelPlaylists(AppUtils.buildChannelQuery(channel.getChannelId()));
                        // fetch further pages until 10 playlists are collected, at most 20 times
                        if (playlists.size() < 10) {
                            for (int i = 0; i < 20; i++) {
                                if (playlists.size() < 10) {
                                    // Example: a first page of 3 and later pages of 4 give 3, 7,
                                    // 11, stopping after two extra fetches; pages that come back
                                    // empty use all 20 passes.
                                    ArrayList<PlaylistObject> more = playlistStore.getNextChannelPlaylists();
                                    playlists.addAll(more);
                                } else {
                                    break;
                                }
                            }
                        }

                    } else if (prefs.getSourceMode() == 1) {
                        // The callback writes the playlists field that onPostExecute displays, so
                        // results appear only if it has run before onPostExecute.
                        PlaylistApi.channelPlaylists(AppUtils.buildRequestUrl(url), new PlaylistApi.PlaylistsCallback() {
                            @Override
                            public void onResult(ArrayList<PlaylistObject> loaded, String token) {
                                playlists = loaded;
                                nextPageToken = token;
                            }
                        });
                    }
                }

                @Override
                protected void onPostExecute() {
                    super.onPostExecute();

                    progressBar.setVisibility(View.GONE);

                    playlistAdapter.setItems(playlists);

                    if (playlists.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            };
            loadTask.start();
        }
    }

    /**
     * Mode 0 paging from the store. It returns early when the adapter already holds the store's
     * reported total or fewer than 20 items (for example 12). Then isLoading stays true and
     * scrolling stops requesting pages.
     */
    private void loadMoreFromStore() {

        if (playlistStore == null)
            return;
        if (playlistStore.getTotalResults() <= playlistAdapter.getItemCount())
            return;
        if (20L > playlistAdapter.getItemCount())
            return;

        // a null entry stands for the loading row until the next page arrives
        playlists.add(null);
        // The insert notice is posted to the RecyclerView's queue because RecyclerView rejects
        // adapter change notices made while it is computing a scroll or layout.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                playlistAdapter.notifyItemInserted(playlists.size() - 1);
            }
        });

        if (loadTask != null)
            loadTask.cancel();

        loadTask = new BackgroundTask(activity) {

            ArrayList<PlaylistObject> loaded = new ArrayList<>();

            @Override
            protected void doInBackground() {
                loaded = playlistStore.getNextChannelPlaylists();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();

                isLoading = false;

                // Removing the last entry drops the loading row: with 25 items plus the row, index
                // 25 is removed, size becomes 25, and that position is notified.
                playlists.remove(playlists.size() - 1);
                playlistAdapter.notifyItemRemoved(playlists.size());

                playlistAdapter.addItems(loaded);
            }
        };
        loadTask.start();
    }

    /**
     * Mode 1 paging: without a token it keeps isLoading true and starts nothing; otherwise
     * ChannelPlaylistLoadMoreTask reads nextPageToken itself and swaps the loading row for the
     * page.
     */
    private void loadMoreByToken() {

        if (loadTask != null)
            loadTask.cancel();

        if (TextUtils.isEmpty(nextPageToken)) {
            isLoading = true;
            return;
        }

        playlists.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                playlistAdapter.notifyItemInserted(playlists.size() - 1);
            }
        });

        loadTask = new ChannelPlaylistLoadMoreTask(this, activity);
        loadTask.start();
    }

    /**
     * Mode 2 paging through PlaylistApi with the stored token; the callback stores the following
     * token, clears isLoading and replaces the loading row with the page.
     */
    private void loadNextPage() {

        if (TextUtils.isEmpty(nextPageToken)) {
            isLoading = true;
            return;
        }

        playlists.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                playlistAdapter.notifyItemInserted(playlists.size() - 1);
            }
        });

        PlaylistApi.channelPlaylistsNextPage(activity, nextPageToken, new PlaylistApi.PlaylistsCallback() {
            @Override
            public void onResult(ArrayList<PlaylistObject> loaded, String token) {

                nextPageToken = token;
                isLoading = false;

                playlists.remove(playlists.size() - 1);
                playlistAdapter.notifyItemRemoved(playlists.size());

                playlistAdapter.addItems(loaded);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadTask != null)
            loadTask.cancel();
    }
}
