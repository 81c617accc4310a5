/*
 * Builds a toolbar screen with a video list and then loads the videos through a BackgroundTask.
 * The list is filled, and either the list or the empty view is shown, only when the task finishes.
 * getTitleRes and loadVideos are the two hooks a subclass overrides, and onCreate calls both. Back
 * either broadcasts INTENT_FLOAT_SHOW with the floating mode or closes the screen with a slide.
 */
package com.zalbevex.tubevideo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.VideoDetailsAdapter;
import unnamed.VideoManager;

/**
 * Lists the played videos, latest first; a tap plays the list from that video. FavoriteActivity
 * reuses it for the favorites.
 */
public class HistoryActivity extends BaseAppCompatActivity {

    /**
     * Assigned in onCreate and read again in onBackPressed, so Back depends on onCreate having
     * run.
     */
    private AppPreferences settings;
    private VideoDetailsAdapter adapter;

    protected int getTitleRes() {
        return R.string.title_history;
    }

    /**
     * Called from the task's doInBackground; onPostExecute hands the returned list to the adapter
     * and checks its size.
     */
    protected ArrayList<VideoObject> loadVideos(VideoManager videoManager) {
        return videoManager.getHistory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_recycleview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so the slide animation plays as the screen closes.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        setTitle(getTitleRes());
        settings = new AppPreferences(this);
        toolbar.setBackgroundColor(settings.getThemeColors().getToolbarColor());

        adapter = new VideoDetailsAdapter(this);
        adapter.setOnVideoClickListener(new VideoDetailsAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(View v, int position) {
                // Passes the adapter's whole list together with the tapped index, so playback can
                // continue through the rest of the list.
                AppUtils.openVideo(HistoryActivity.this, adapter.getVideos(), position);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        final View progressBar = findViewById(R.id.progressbar);
        final View emptyView = findViewById(R.id.view_empty);
        // Kept hidden while loading; onPostExecute decides whether it appears.
        emptyView.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txt_empty)).setText("No result");

        final VideoManager videoManager = new VideoManager(this);
        progressBar.setVisibility(View.VISIBLE);
        new BackgroundTask(this) {
            // Starts empty; doInBackground replaces it with loadVideos' result, which
            // onPostExecute then reads.
            ArrayList<VideoObject> videos = new ArrayList<>();

            @Override
            protected void doInBackground() {
                videos = loadVideos(videoManager);
            }

            @Override
            protected void onPostExecute() {
                progressBar.setVisibility(View.GONE);
                adapter.setVideos(videos);
                // Shown only when the loaded list has zero items.
                emptyView.setVisibility(videos.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // While the player is full screen, Back returns it to floating instead of closing.
        if (settings.getFloatingMode() > 0) {
            // The current floating mode goes out as the showFloat extra, and the activity stays
            // open.
            Intent intent = new Intent("action.videotube.playings.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", settings.getFloatingMode());
            sendBroadcast(intent);
        } else {
            // A mode of zero or less closes the screen with the same slide used by the toolbar's
            // up button.
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }
}
