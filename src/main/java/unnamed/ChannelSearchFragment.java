/*
 * Shows channel search results in a list and loads more pages as the user scrolls near the end,
 * choosing the source from prefs.getSourceMode(): mode 0 uses RemotePlaylistSource, while modes 1
 * and 2 use PlaylistApi with a page token. setupViews must run first, because it sets ready, and
 * the search methods return early until then. The channels, loading, nextPageToken and adapter
 * fields are package-visible because ChannelNextPageTask and its callback change them. Paging
 * appends a null entry as a loading row and removes it when the page arrives, and loading stays
 * true in the meantime, so only one page load runs at a time.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.ChannelObject;
import com.zalbevex.tubevideo.ui.DetailChannelActivity;

import java.util.ArrayList;

public class ChannelSearchFragment extends Fragment {

    ArrayList<ChannelObject> channels;
    private RecyclerView recyclerView;
    ChannelAdapter adapter;

    private RemotePlaylistSource dataSource;

    private View progressBar;
    private View emptyView;
    private TextView emptyText;

    /**
     * Paging starts once the last visible row is within this many rows of the end; for example,
     * with 20 items and row 15 the last visible, 20 <= 15 + 5 triggers a load.
     */
    private int loadThreshold = 5;

    /**
     * True while a search or page load is in flight, and also left true when no further page
     * exists, which stops scroll-triggered loads until a new search resets it.
     */
    boolean loading;
    private int totalItemCount;
    private int lastVisiblePosition;

    private Activity activity;


    /**
     * The task currently running; a new search or a page load in modes 0 and 1 cancels it first.
     */
    BackgroundTask searchTask;
    /**
     * Last keyword searched, so that setKeyword can skip a repeat.
     */
    private String keyword = "";
    private boolean ready = false;
    private AppPreferences prefs;
    /**
     * Set by the mode 1 and mode 2 search callbacks and by ChannelNextPageCallback; when it is
     * null or empty, modes 1 and 2 have no further page to load.
     */
    String nextPageToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_search_fragment, container, false);
        setupViews(view);
        return view;
    }

    protected void setupViews(View view) {
        activity = getActivity();
        dataSource = new RemotePlaylistSource(activity);
        prefs = new AppPreferences(activity);
        adapter = new ChannelAdapter(activity);
        channels = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                if (!loading && totalItemCount <= (lastVisiblePosition + loadThreshold)) {
                    // Set before the load starts so that the next scroll events do not start a
                    // second one. A source mode other than 0, 1 or 2 sets this and loads nothing,
                    // so paging stays stopped.
                    loading = true;

                    if (prefs.getSourceMode() == 0) {
                        loadMore();
                    } else if (prefs.getSourceMode() == 1) {
                        loadNextPage();
                    } else if (prefs.getSourceMode() == 2) {
                        loadMoreWithNextPageToken();
                    }

                }
            }
        });

        adapter.setOnItemClickListener(new ChannelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's own list, not the channels field.
                openChannel(adapter.getChannels().get(position));
            }
        });

        recyclerView.setAdapter(adapter);


        progressBar = view.findViewById(R.id.view_progressbar);
        progressBar.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = view.findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        // Set last, so the search methods act only after every view and helper above exists.
        ready = true;
    }

    public void setKeyword(String text) {
        // The same keyword twice in a row does not search again. A keyword set before the views
        // are ready is not stored, so setting it again later searches it.
        if (ready && !keyword.equals(text)) {
            keyword = text;
            searchByMode(keyword);
        }
    }

    protected void openChannel(ChannelObject channel) {
        Intent intent = new Intent(activity, DetailChannelActivity.class);
        intent.putExtra("channelObject", channel);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Modes 0 and 1 go through searchWithTask; mode 2 calls PlaylistApi directly and shows the
     * result in the callback. Nothing happens before the views are ready or when the query is
     * empty.
     */
    public void searchByMode(String q) {
        if (!ready) {
            return;
        }
        if (TextUtils.isEmpty(q)) {
            return;
        }

        Log.e("VideoSearchFragment", "search()--->keyword : " + q);

        if (prefs.getSourceMode() == 0) {
            searchWithTask(q);
        } else if (prefs.getSourceMode() == 1) {
            searchWithTask(q);
        } else if (prefs.getSourceMode() == 2) {
            // The list and empty view stay hidden and the progress bar shows until the result
            // arrives.
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            PlaylistApi.searchChannels(activity, AppUtils.toChannelKeyword(q),
                    new PlaylistApi.ChannelCallback() {
                        @Override
                        public void onResult(ArrayList<ChannelObject> result, String token) {
                            // Replacing the list makes any page still pending from
                            // loadMoreWithNextPageToken see a different list and drop its result.
                            channels = result;
                            nextPageToken = token;
                            // Re-enables scroll paging for the new result.
                            loading = false;
                            adapter.setChannels(channels);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            if (channels.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    });

        }
    }

    public void searchWithTask(final String q) {
        // The keyword is stored before the checks, so it is kept even when no search runs.
        keyword = q;
        if (!ready) {
            return;
        }
        if (TextUtils.isEmpty(q)) {
            return;
        }
        if (searchTask != null) {
            searchTask.cancel();
        }

        // A fresh list, so a page from an earlier search cannot be appended to this one. In mode
        // 1, channels and nextPageToken are set only by the callback, so onPostExecute shows
        // whatever channels holds at that point, which is this empty list if the callback has not
        // run yet.
        channels = new ArrayList<>();

        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        searchTask = new BackgroundTask(activity) {
            @Override
            protected void doInBackground() {
                if (prefs.getSourceMode() == 0) {
                    channels = dataSource.searchChannels(q);
                } else if (prefs.getSourceMode() == 1) {
                    PlaylistApi.searchChannels(AppUtils.toChannelKeyword(q), new PlaylistApi.ChannelCallback() {
                        @Override
                        public void onResult(ArrayList<ChannelObject> result, String token) {
                            channels = result;
                            nextPageToken = token;
                        }
                    });
                }
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                // Paging resumes only once the first page of the search is on screen.
                loading = false;
                adapter.setChannels(channels);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                if (channels.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        searchTask.start();
    }

    /**
     * Paging for mode 0: RemotePlaylistSource keeps its own page token, and getMoreChannels
     * fetches the page after the last one.
     */
    private void loadMore() {
        Log.e("ChannelSearchFragment", "searchMore()---> : 000000");

        if (searchTask != null) {
            searchTask.cancel();
        }

        // dataSource is null only before setupViews; loading is left true, so the scroll listener
        // stops asking.
        if (dataSource == null) {
            loading = true;
            Log.e("ChannelSearchFragment", "searchMore()---> : 111111");
            return;
        }

        // A null token means no further page; loading stays true, so this is not retried on each
        // scroll.
        if (dataSource.getNextPageToken() == null) {
            loading = true;
            Log.e("ChannelSearchFragment", "searchMore()---> : 2222222");
            return;
        }

        // Null entry shows the loading row at the end of the list
        channels.add(null);
        // The placeholder's index is the size minus one; for example, with 20 channels it becomes
        // index 20 of 21.
        adapter.notifyItemInserted(channels.size() - 1);

        searchTask = new BackgroundTask(activity) {
            ArrayList<ChannelObject> results = new ArrayList<>();

            @Override
            protected void doInBackground() {
                results = dataSource.getMoreChannels();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                loading = false;
                // Removes the placeholder; with 21 entries it is at index 20, and the size after
                // removal (20) is that index for the removal notice.
                channels.remove(channels.size() - 1);
                adapter.notifyItemRemoved(channels.size());
                adapter.appendChannels(results);
            }
        };
        searchTask.start();
    }

    /**
     * Paging for mode 1; ChannelNextPageTask reads nextPageToken and writes the next one back
     * through its callback.
     */
    private void loadNextPage() {
        if (searchTask != null) {
            searchTask.cancel();
        }

        // An empty or null token means the last page has been shown; loading stays true to stop
        // further attempts.
        if (TextUtils.isEmpty(nextPageToken)) {
            loading = true;
            return;
        }

        channels.add(null);
        // The insert notice is posted to the view's queue so that the adapter is not changed from
        // inside the scroll callback that called this method.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(channels.size() - 1);
            }
        });

        searchTask = new ChannelNextPageTask(ChannelSearchFragment.this, activity);
        searchTask.start();
    }

    /**
     * Paging for mode 2; it does not use or cancel searchTask, and the result arrives through the
     * PlaylistApi callback instead.
     */
    private void loadMoreWithNextPageToken() {
        Log.e("ChannelSearchFragment", "searchMoreWithNextPagePjs()--->nextPageToken : " + nextPageToken);

        if (TextUtils.isEmpty(nextPageToken)) {
            loading = true;
            return;
        }

        channels.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(channels.size() - 1);
            }
        });

        // Captures which list this page belongs to; searchByMode in mode 2 assigns a new list, so
        // the identity check in the callback can detect a newer search.
        final ArrayList<ChannelObject> pageOf = channels;
        PlaylistApi.searchChannelsNextPage(activity, nextPageToken, new PlaylistApi.ChannelCallback() {
            @Override
            public void onResult(ArrayList<ChannelObject> result, String token) {
                // A page of a list that a new search has replaced since is dropped.
                if (pageOf != channels) return;
                nextPageToken = token;
                loading = false;
                // Removes the null loading row added above before the page is appended.
                channels.remove(channels.size() - 1);
                adapter.notifyItemRemoved(channels.size());
                adapter.appendChannels(result);
            }
        });

    }
}
