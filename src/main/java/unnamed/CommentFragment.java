/*
 * Shows a video's comments loaded from RemotePlaylistSource in the preferred order, loads further
 * pages as the user scrolls near the end, and posts new comments typed into an input field. The
 * video comes from the arguments set by newInstance, or later from setVideo. onCreateView builds
 * the views, loads the first page and registers a broadcast receiver, and onDestroy cancels the
 * running load and unregisters that receiver. A loading flag and a null placeholder row keep to
 * one page load at a time, and each new load cancels the one held in loadTask.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

public class CommentFragment extends Fragment {

    private ArrayList<Comment> comments;
    BackgroundTask loadTask;

    private RecyclerView recyclerView;
    private CommentAdapter adapter;

    private RemotePlaylistSource dataSource;

    private ProgressBar progressBar;
    private View emptyView;
    private TextView emptyText;

    /**
     * Paging starts when the last visible row is within this many rows of the end; with 30 items,
     * row 25 visible is enough.
     */
    private int loadThreshold = 5;

    /**
     * True from the start of any load until its result is shown, which blocks scroll-triggered
     * paging meanwhile.
     */
    private boolean loading;
    private int totalItemCount;
    private int lastVisiblePosition;

    private VideoObject video;
    private Activity activity;
    private boolean ready = false;
    private AppPreferences prefs;
    private ThemeColors theme;
    private EditText inputField;
    private ImageView sendButton;
    private InputMethodManager inputManager;

    /**
     * Stores the video under "object", the key that onCreateView reads back.
     */
    public static CommentFragment newInstance(VideoObject current) {
        Bundle args = new Bundle();
        args.putParcelable("object", current);
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_fragment,
                container, false);

        activity = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            video = args.getParcelable("object");
        }

        prefs = new AppPreferences(activity);
        dataSource = new RemotePlaylistSource(activity);
        adapter = new CommentAdapter(activity);
        // Read once here; setupViews uses it to tint the input field and the send button.
        theme = prefs.getThemeColors();

        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // setupViews must run before loadComments, which returns early until ready is set.
        setupViews(view);
        loadComments();
        registerCommentReceiver();
        return view;
    }

    protected void setupViews(View view) {
        comments = new ArrayList<>();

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
                    // These early returns leave loading false, so the check runs again on every
                    // scroll event but loads nothing while no next page token exists.
                    if (dataSource == null) return;
                    if (dataSource.getNextPageToken() == null) return;
                    // Null entry shows the loading row at the end of the list
                    comments.add(null);
                    adapter.notifyItemInserted(comments.size() - 1);
                    // Set together with the placeholder so that later scroll events do not add a
                    // second loading row.
                    loading = true;
                    loadMoreComments();
                }
            }
        });

        adapter.setOnItemClickListener(new CommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        recyclerView.setAdapter(adapter);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = view.findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        inputField = view.findViewById(R.id.edit_text);
        AppUtils.tintEditText(inputField, theme.getAccentColor());
        // mutate() gives this field its own drawable state, so the color filter does not change
        // other views that share the same background drawable.
        inputField.getBackground().mutate().setColorFilter(theme.getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        sendButton = view.findViewById(R.id.btn_send);
        sendButton.setColorFilter(theme.getAccentColor());

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputField.getText().toString();
                // An empty field shows a toast and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(activity, "Comment can not be empty", Toast.LENGTH_SHORT).show();
                } else {
                    postComment(content);
                }
            }
        });
        ready = true;
    }

    /**
     * Loads the first page for the current video; it does nothing until the views are ready.
     */
    private void loadComments() {
        if (!ready) {
            return;
        }

        // The progress bar stays visible until onPostExecute hides it.
        progressBar.setVisibility(View.VISIBLE);

        if (loadTask != null) {
            loadTask.cancel();
        }
        // No page loads while the first page loads, and paging starts again when it is shown.
        loading = true;

        loadTask = new BackgroundTask(activity) {
            @Override
            protected void doInBackground() {
                // Replaces the whole list; the data source keeps the page token that
                // getMoreComments uses afterward.
                comments = dataSource.getComments(video.getVideoId(), prefs.getCommentOrder());
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();

                loading = false;
                progressBar.setVisibility(View.GONE);
                adapter.setComments(comments);

                // The empty view shows only when the first page has no comments.
                if (comments.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    /**
     * The caller has already added the null placeholder and set loading before calling this.
     */
    private void loadMoreComments() {
        if (loadTask != null) {
            loadTask.cancel();
        }

        loadTask = new BackgroundTask(activity) {
            ArrayList<Comment> pageResults = new ArrayList<>();

            @Override
            protected void doInBackground() {
                pageResults = dataSource.getMoreComments();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                loading = false;
                // Removes the placeholder; with 21 entries it is at index 20, and the size after
                // removal (20) is that index for the removal notice.
                comments.remove(comments.size() - 1);
                adapter.notifyItemRemoved(comments.size());
                adapter.appendComments(pageResults);
            }
        };
        loadTask.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadTask != null) {
            loadTask.cancel();
        }

        // Pairs with registerCommentReceiver in onCreateView.
        activity.unregisterReceiver(commentReceiver);
    }

    /**
     * Stores the video and reloads its comments; before the views exist, loadComments returns at
     * once and only the video is kept.
     */
    public void setVideo(VideoObject newVideo) {
        video = newVideo;
        loadComments();
    }

    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the action and does nothing else with it.
            intent.getAction();
        }
    };

    private void registerCommentReceiver() {
        IntentFilter filter = new IntentFilter();
        getActivity().registerReceiver(commentReceiver, filter);
    }

    /** Sends the comment; it shows as the first row and the field empties, or a toast says it failed. */
    private void postComment(final String text) {
        new BackgroundTask(activity) {
            // Stays null when the data source returns no comment, which onPostExecute treats as a
            // failure.
            Comment posted;

            @Override
            protected void doInBackground() {
                posted = dataSource.postComment(video.getVideoId(), text);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                if (posted == null) {
                    Toast.makeText(activity, "Could not send the comment", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new comment goes first in the list, and the list scrolls to the top so it is
                // visible.
                comments.add(0, posted);
                adapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
                emptyView.setVisibility(View.GONE);
                inputField.setText("");
                // Hides the keyboard after a successful post; on failure the text stays in the
                // field.
                inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
            }
        }.start();
    }
}
