/*
 * Searches playlists and shows the results in a scrolling list, paging in more near the end.
 * search reacts only to a changed query and hands it to searchByMode. That method uses a
 * BackgroundTask through startSearch in modes 0 and 1, or a PlaylistApi callback in mode 2. The
 * scroll listener, guarded by isLoading, calls the load-more method for the current mode. Each of
 * those appends a null loading row that its completion removes before appending the new page; for
 * mode 1, PlaylistSearchLoadMoreTask does this through the package-private fields.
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
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.PlaylistObject;

import java.util.ArrayList;

public class PlaylistSearchFragment extends Fragment {

    private Activity activity;
    private View progressBar;
    private View emptyView;
    private TextView emptyText;
    private RemotePlaylistSource playlistStore;
    ArrayList<PlaylistObject> playlists;
    PlaylistListAdapter playlistAdapter;
    private RecyclerView recyclerView;

    private final int prefetchThreshold = 5;
    private int totalItemCount;
    private int lastVisiblePosition;
    BackgroundTask loadTask;
    boolean isLoading;
    String nextPageToken;
    private boolean viewCreated = false;
    private AppPreferences prefs;
    /**
     * Starts empty, so an empty query never triggers a search through search().
     */
    private String query = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.playlist_search_fragment, container, false);

        initRecyclerView(rootView);

        return rootView;
    }

    /**
     * prefs, the store, the adapter and the views are all assigned here, so search must not be
     * called before onCreateView has run.
     */
    protected void initRecyclerView(View rootView) {

        activity = getActivity();
        prefs = new AppPreferences(activity);
        playlistStore = new RemotePlaylistSource(activity);
        playlistAdapter = new PlaylistListAdapter(activity);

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

                // Example: 30 items with last visible position 24 gives 30 <= 29, so nothing
                // happens; at position 25 a load starts and isLoading blocks repeats.
                if (!isLoading && (totalItemCount <= (lastVisiblePosition + prefetchThreshold))) {

                    isLoading = true;

                    if (prefs.getSourceMode() == 0) {
                        loadMore();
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

        progressBar = rootView.findViewById(R.id.view_progressbar);
        progressBar.setVisibility(View.GONE);

        emptyView = rootView.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = rootView.findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        viewCreated = true;
    }

    public void search(String query) {
        // Repeating the current query is ignored, so the same search is not fetched twice.
        if (!this.query.equals(query)) {
            this.query = query;
            searchByMode(query);
        }
    }

    public void searchByMode(String query) {

        // Modes 0 and 1 both use startSearch; mode 2 requests through PlaylistApi and fills the list
        // in the callback.
        if (prefs.getSourceMode() == 0) {
            startSearch(query);

        } else if (prefs.getSourceMode() == 1) {
            startSearch(query);

        } else if (prefs.getSourceMode() == 2) {

            // Mode 2 hides the list while waiting; the callback restores it and chooses the list
            // or the empty view by result count.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            PlaylistApi.searchPlaylists(activity, query, new PlaylistApi.PlaylistsCallback() {
                @Override
                public void onResult(ArrayList<PlaylistObject> loaded, String token) {
                    // Assigning a new list object makes any loadNextPage result still pending for
                    // the previous search fail its identity check and be dropped.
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

    public void startSearch(final String text) {

        // An empty text, or a view not yet built, ends the call and leaves the shown results as
        // they were.
        if (viewCreated && !TextUtils.isEmpty(text)) {

            if (loadTask != null)
                loadTask.cancel();

            playlists = new ArrayList<>();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            loadTask = new BackgroundTask(activity) {

                @Override
                protected void doInBackground() {

                    if (prefs.getSourceMode() == 0) {
                        playlists = playlistStore.searchPlaylists(text);

                    } else if (prefs.getSourceMode() == 1) {
                        // The callback writes the fields that onPostExecute displays, so results
                        // appear only if it has run by then.
                        PlaylistApi.searchPlaylists(text, new PlaylistApi.PlaylistsCallback() {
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

                    // Clearing isLoading here re-enables paging for the new results.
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
            };
            loadTask.start();
        }
    }

    /**
     * Mode 0 paging: the store's own next page token, not the fragment's, decides whether another
     * page exists; without one, isLoading stays true so scrolling stops asking.
     */
    private void loadMore() {

        if (loadTask != null)
            loadTask.cancel();

        if (playlistStore == null) {
            isLoading = true;
            return;
        }
        if (playlistStore.getNextPageToken() == null) {
            isLoading = true;
            return;
        }

        // a null entry stands for the loading row until the next page arrives
        playlists.add(null);
        // Posted to the RecyclerView's queue because RecyclerView rejects adapter change notices
        // made while it is computing a scroll or layout.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                playlistAdapter.notifyItemInserted(playlists.size() - 1);
            }
        });

        loadTask = new BackgroundTask(activity) {

            ArrayList<PlaylistObject> loaded = new ArrayList<>();

            @Override
            protected void doInBackground() {
                loaded = playlistStore.getNextSearchPlaylists();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();

                isLoading = false;

                // Drops the loading row: with 40 items plus the row, index 40 is removed, size
                // becomes 40, and that position is notified.
                playlists.remove(playlists.size() - 1);
                playlistAdapter.notifyItemRemoved(playlists.size());

                playlistAdapter.addItems(loaded);
            }
        };
        loadTask.start();
    }

    /**
     * Mode 1 paging: PlaylistSearchLoadMoreTask reads nextPageToken itself, and its callback
     * stores the following token.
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

        loadTask = new PlaylistSearchLoadMoreTask(this, activity);
        loadTask.start();
    }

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

        // Remembers by reference which list this request belongs to; searchByMode and startSearch
        // both replace the list object.
        final ArrayList<PlaylistObject> pageOf = playlists;
        PlaylistApi.searchPlaylistsNextPage(activity, nextPageToken, new PlaylistApi.PlaylistsCallback() {
            @Override
            public void onResult(ArrayList<PlaylistObject> loaded, String token) {
                // A page of a list that a new search has replaced since is dropped.
                if (pageOf != playlists) return;

                nextPageToken = token;
                isLoading = false;

                playlists.remove(playlists.size() - 1);
                playlistAdapter.notifyItemRemoved(playlists.size());

                playlistAdapter.addItems(loaded);
            }
        });
    }
}
