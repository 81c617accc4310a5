/*
 * Shows one row for each entry in AppPreferences.THEMES, painted in that theme's primary colour,
 * with a check mark on the saved index. Tapping a row saves its index, repaints the toolbar,
 * rebinds every row, and broadcasts INTENT_CHANGE_COLOR_STYLE. BaseMainActivity reacts to that
 * broadcast by applying the status bar colour again.
 */
package com.zalbevex.tubevideo.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;

import unnamed.AppPreferences;
import unnamed.ThemeColors;

/**
 * Lists the themes; picking one saves it and tells every screen and the player to recolour.
 */
public class ThemeActivity extends BaseAppCompatActivity {

    private AppPreferences settings;
    private Toolbar toolbar;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_recycleview);
        settings = new AppPreferences(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Theme");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The shared list layout includes a progress bar and an empty view; the theme list is
        // static, so both are hidden.
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.view_empty).setVisibility(View.GONE);
        toolbar.setBackgroundColor(settings.getThemeColors().getToolbarColor());

        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Converts 20 dp to pixels; at a density of 2.0 that is 40 px on each side.
                int padding = (int) (20 * parent.getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                TextView row = (TextView) holder.itemView;
                // Position indexes THEMES directly; getItemCount returns its length, so every
                // bound position is in range.
                ThemeColors colors = AppPreferences.THEMES[position];
                row.setBackgroundColor(colors.getPrimaryColor());
                row.setTextColor(Color.WHITE);
                // For example, position 0 reads "Theme 1" and gets a check mark only when the
                // saved index is 0.
                row.setText("Theme " + (position + 1) + (position == settings.getThemeIndex() ? "  \u2713" : ""));
                // Set again on every bind because rows are reused, so each click uses the position
                // from its latest bind.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTheme(position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return AppPreferences.THEMES.length;
            }
        };
        RecyclerView list = findViewById(R.id.recycle_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    private void selectTheme(int position) {
        settings.setThemeIndex(position);
        // Reads the colours back after saving so the toolbar picks up the new theme.
        toolbar.setBackgroundColor(settings.getThemeColors().getToolbarColor());
        // A full rebind moves the check mark from the old row to the new one.
        adapter.notifyDataSetChanged();
        // Sent after the index is saved, so receivers that read the colours get the new theme.
        sendBroadcast(new Intent("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE"));
    }
}
