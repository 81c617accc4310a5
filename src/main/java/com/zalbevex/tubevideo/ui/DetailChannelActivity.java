/*
 * Shows one channel's header (banner, avatar, name, subscriber and video counts) above a two-tab
 * pager of video and playlist fragments, all built from the ChannelObject passed as the
 * channelObject extra. onCreate sets the layout and toolbar and reads the extra. It then runs
 * initViews, which fills the header and calls setupViewPager to assign tabLayout, and applyTheme,
 * which must come after because it colors the tab indicator. A receiver of its own finishes the
 * screen on notification close, alongside the base class handling. Back either asks for the
 * floating player or closes with a slide animation.
 */
package com.zalbevex.tubevideo.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.ChannelObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.ChannelPlaylistsFragment;
import unnamed.ChannelVideosFragment;
import unnamed.CountFormatter;
import com.squareup.picasso.Picasso;
import unnamed.ThemeColors;
import unnamed.VideoPagerAdapter;

public class DetailChannelActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Read by the header views and handed to both pager fragments.
     */
    private ChannelObject channel;
    Context context;
    private View rootView;
    private boolean isLoaded = false;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private AppPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls that follow.
        setContentView(R.layout.channel_details_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Up arrow closes with the same slide animation Back uses when there is no
                // floating mode.
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

        context = this;
        settings = new AppPreferences(context);
        channel = new ChannelObject();
        Bundle bundle = getIntent().getExtras();
        // Without the channel key the empty channel stays, as getParcelable would return null.
        if (bundle != null && bundle.containsKey("channelObject")) {
            channel = bundle.getParcelable("channelObject");
        }

        if(channel!=null)
            setTitle(channel.getName());

        initViews();
        // Runs after initViews because it needs tabLayout, which setupViewPager assigns.
        applyTheme();
        registerCloseReceiver();

    }

    private void applyTheme(){
        ThemeColors colors = settings.getThemeColors();
        toolbar.setBackgroundColor(colors.getPrimaryColor());
        applyStatusBarColor(colors);
        tabLayout.setSelectedTabIndicatorColor(colors.getPrimaryColor());
    }

    @TargetApi(23)
    private void applyStatusBarColor(ThemeColors colors) {
        // On releases below Lollipop nothing changes and the status bar keeps its default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(colors.getStatusBarColor());
        }
    }

    protected void initViews() {
        // Creates a new AppPreferences for the same context, replacing the one assigned in
        // onCreate.
        settings = new AppPreferences(context);

        rootView = findViewById(R.id.view_root);

        TextView txtName = (TextView) findViewById(R.id.txt_channel_name);
        TextView txtSubscribed = (TextView) findViewById(R.id.txt_subscribed);
        TextView txtVideoCount = (TextView) findViewById(R.id.txt_video);
        ImageView imgBanner = (ImageView) findViewById(R.id.img_channel_banner);
        ImageView imgAvatar = (ImageView) findViewById(R.id.img_channel_cover);

        try {
            // Picasso shows the default banner while loading and on a load error; the catch uses
            // the same drawable if building the request throws.
            Picasso.with(context).load(channel.getBannerUrl()).placeholder(R.drawable.thumb_banner_channel_default).error(R.drawable.thumb_banner_channel_default).into(imgBanner);
        } catch (Exception e) {
            imgBanner.setImageResource(R.drawable.thumb_banner_channel_default);
        }

        try {
            Picasso.with(context).load(channel.getAvatarUrl()).placeholder(R.drawable.default_user_avatar).error(R.drawable.default_user_avatar).into(imgAvatar);
        } catch (Exception e) {
            imgAvatar.setImageResource(R.drawable.default_user_avatar);
        }

        txtName.setText(channel.getName());

        String subscribed = "";
        // Only counts above 1 get the plural label, so a count of 1 reads "Subscriber 1". Counts
        // of 0 or below get text too, but the view is then hidden.
        if (channel.getSubscriberCount() > 1)
            subscribed = "Subscribers " + CountFormatter.format(channel.getSubscriberCount());
        else
            subscribed = "Subscriber " + CountFormatter.format(channel.getSubscriberCount());

        txtSubscribed.setText(subscribed);
        if (channel.getSubscriberCount() <= 0)
            txtSubscribed.setVisibility(View.GONE);
        else
            txtSubscribed.setVisibility(View.VISIBLE);

        String videos = "";
        // Same rule: above 1 ends in " videos", otherwise " video", and counts of 0 or less hide
        // the view.
        if (channel.getVideoCount() > 1)
            videos = CountFormatter.format(channel.getVideoCount()) + " videos";
        else
            videos = CountFormatter.format(channel.getVideoCount()) + " video";
        txtVideoCount.setText(videos);

        if (channel.getVideoCount() <= 0)
            txtVideoCount.setVisibility(View.GONE);
        else
            txtVideoCount.setVisibility(View.VISIBLE);

        setupViewPager();
    }

    private void setupViewPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        VideoPagerAdapter adapter = new VideoPagerAdapter(getSupportFragmentManager());
        List<Fragment> list = new ArrayList<>();
        // Insertion order sets the tab order, with videos at index 0 and playlists at index 1,
        // matching listTitle.
        list.add(ChannelVideosFragment.newInstance(channel));
        list.add(ChannelPlaylistsFragment.newInstance(channel));
        List<String> listTitle = new ArrayList<>();
        listTitle.add("Video");
        listTitle.add("Playlist");
        adapter.setItems(list, listTitle);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // With the limit equal to the page count, both pages added here stay created while
        // switching tabs.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // false means the tab titles are read from the adapter once and not refreshed when the
        // adapter changes.
        tabLayout.setupWithViewPager(viewPager, false);
    }

    private void registerCloseReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.videotube.playings.ACTION_NOTIFICATION_CLOSE");
        // INTENT_HIDDEN_ADS_WHEN_PLAYING passes the filter, but onReceive acts only on
        // notification close.
        intentFilter.addAction("action.videotube.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy releases the base class receivers; this line releases closeReceiver.
        unregisterReceiver(closeReceiver);
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The base receiver also handles this action by stopping a player service and
            // finishing; this one only finishes.
            if ("action.videotube.playings.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // A floating mode above 0 broadcasts INTENT_FLOAT_SHOW carrying that mode and keeps this
        // activity open; 0 or below closes it with the slide animation.
        if (settings.getFloatingMode() > 0) {
            Intent showFloatIntent = new Intent("action.videotube.playings.INTENT_FLOAT_SHOW");
            showFloatIntent.putExtra("showFloat", settings.getFloatingMode());
            sendBroadcast(showFloatIntent);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }
}
