/*
 * Runs the app's main screen. A three-page ViewPager is driven by a custom bottom tab bar, and a
 * floating search bar sends typed text to a background suggestion lookup and hands a submitted
 * query to the search page. Around these sit a navigation drawer with settings and about lists,
 * plus the ad, player-service and broadcast wiring. onCreate builds the views in a fixed order
 * because later steps read fields set by earlier ones: selectTab, reached from initViewPager,
 * touches the toolbar, app bar, floating search view and tab labels, and applyTheme touches the
 * drawer header. The text watcher, focus listener and search methods share searchQuery,
 * suppressSearch and searchTask, so they must keep those three in step. Stored preferences choose
 * the player service, the banner and interstitial networks and the back-button outcome, and a
 * broadcast receiver lets other components restyle the screen, show or hide ads, open the playlist
 * dialog or end the process.
 */
package com.zalbevex.tubevideo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.zalbevex.tubevideo.helper.PlayerService;
import com.zalbevex.tubevideo.helper.PlayerServiceSearchOnline;
import com.zalbevex.tubevideo.helper.ServiceFloating;
import com.zalbevex.tubevideo.model.VideoObject;
import com.zalbevex.tubevideo.ui.BaseMainActivity;
import com.zalbevex.tubevideo.ui.ThemeActivity;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorResources;
import unnamed.AboutListAdapter;
import unnamed.SettingsListAdapter;
import unnamed.SuggestionsAdapter;
import unnamed.SleepTimerDialogFragment;
import unnamed.MoreFragment;
import unnamed.SearchFragment;
import unnamed.PlaylistFragment;
import unnamed.VideoPagerAdapter;
import unnamed.PlaylistDialog;
import unnamed.RemotePlaylistSource;
import unnamed.ThemeColors;
import unnamed.SuggestionItem;
import unnamed.UpdateDialogFragment;
import unnamed.BackgroundTask;
import unnamed.AppPreferences;
import unnamed.AppUtils;

/**
 * Acts as the click listener for the three bottom tab containers itself, so onClick below must map
 * each container id to its page index.
 */
public class MainActivity extends BaseMainActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private AppPreferences prefs;

    private ViewPager viewPager;
    /**
     * These tab indices must match the order in which initViewPager adds fragments to the adapter,
     * and the case labels in selectTab and onClick.
     */
    int TAB_DISCOVER = 0;
    int TAB_SEARCH = 1;
    int TAB_MORE = 2;
    /**
     * Index of the page last passed to selectTab; tintBottomIcons and onBackPressed branch on it,
     * so it must stay equal to the ViewPager's current item.
     */
    int currentTab = 0;

    /**
     * Cached theme colors, refreshed by applyTheme and read when tinting the tab bar, the drawer
     * header and dialog buttons.
     */
    ThemeColors theme;

    private TextView versionText;
    private View navHeaderView;

    private View tabRootLayout;
    private LinearLayout discoverTab;
    private LinearLayout searchTab;
    private LinearLayout moreTab;
    private ImageView discoverIcon;
    private ImageView searchIcon;
    private ImageView moreIcon;
    private TextView discoverLabel;
    private TextView searchLabel;
    private TextView moreLabel;

    private PlaylistFragment discoverFragment;
    private SearchFragment searchFragment;
    private MoreFragment moreFragment;
    /**
     * Filled from the launch intent's "strVersionApp" extra as a semicolon-separated string whose
     * first field is an integer status; it stays empty when the extra is absent, and then no
     * update dialog is shown.
     */
    private String appVersion = "";
    private ImageView clearButton;
    private ImageView leftActionButton;

    private AdView facebookAdView;
    private com.google.android.gms.ads.AdView admobAdView;
    private InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private AlertDialog loadingDialog;

    private InputMethodManager inputMethodManager;
    private View facebookAdsLayout;
    private View admobAdsLayout;
    /**
     * Guard that makes registerActionReceiver idempotent, so the call from onResume does not
     * register the receiver a second time after onCreate.
     */
    private boolean actionReceiverRegistered = false;

    /**
     * Dispatches on the intent's action string; every action handled here must also be added to
     * the filter in registerActionReceiver or it will never arrive.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE")) {

                // Re-reads the theme from preferences and repaints the toolbar, status bar, tab
                // bar and drawer header.
                applyTheme();

            } else if (action.equals("action.videotube.playings.INTENT_SHOW_ADS_BACK_PLAYER")) {

                showAdsOnBackPlayer();

            } else if ("action.videotube.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING".equals(action)) {

                hideAdViews();

            } else if ("action.videotube.playings.INTENT_SHOW_DIALOG_ADD_PLAYLIST".equals(action)) {

                // The video travels as a Parcelable under the "videoObject" key, so the sender
                // must put it under exactly that key.
                VideoObject videoObject = intent.getParcelableExtra("videoObject");
                PlaylistDialog.show(context, videoObject);

            } else if (action.equals("action.videotube.playings.ACTION_FORCE")) {

                finish();
                // System.exit ends the whole process, not only this activity, so anything else
                // running in the same process stops as well.
                System.exit(0);

            }
        }
    };
    /**
     * Mirror of the search bar text, updated on every text change; an empty value decides whether
     * losing focus collapses the bar and which branch onBackPressed takes on the search tab.
     */
    private String searchQuery = "";
    private RecyclerView suggestionsList;
    private SuggestionsAdapter suggestionAdapter;
    private EditText searchBarText;
    private View floatingSearchView;
    private View dimBackground;
    private ColorDrawable dimDrawable;
    private AppBarLayout appBarLayout;
    /**
     * Set by performSearch just before it writes the chosen query into the bar, so the resulting
     * onTextChanged skips the suggestion lookup; the bar gaining focus clears it again.
     */
    private boolean suppressSearch;
    /**
     * Holds at most one outstanding suggestion lookup; loadSuggestions, performSearch and
     * setQueryText each cancel and drop the previous one before doing their own work.
     */
    BackgroundTask searchTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The init calls below depend on one another's fields: initBottomTabs, initAppBar and
        // initSearchBar must come before initViewPager, whose selectTab(0) uses their views, and
        // initDrawerMenu must come before applyTheme, which colors navHeaderView.
        setContentView(R.layout.activity_main2);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        prefs = new AppPreferences(this);
        // Stops whichever player service does not match the stored player type, since the delayed
        // start later launches the matching one: a type above 0 keeps PlayerServiceSearchOnline
        // and stops PlayerService, and 0 or less does the reverse. Any exception is only printed.
        try {
            if (prefs.getPlayerType() > 0) {
                stopService(new Intent(this, PlayerService.class));
            } else {
                stopService(new Intent(this, PlayerServiceSearchOnline.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The anonymous toggle overrides the drawer callbacks only to call super, so its behavior
        // is the stock hamburger-icon sync with the drawer state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Read here, before initViewPager and initDrawerMenu, because both use theme colors before
        // applyTheme runs.
        theme = prefs.getThemeColors();
        // Marks the app as visible in shared preferences; onResume sets it again, while onPause,
        // onDestroy and the exit dialog clear it.
        prefs.setAppVisible(true);

        AppUtils.initialize(this);
        // Shows the rating prompt on every launch until AppUtils records that the user has rated.
        if (!AppUtils.hasRated(this)) {
            AppUtils.promptRate(this);
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        AdSettings.addTestDevice("42fe7d13-b522-4dc4-b35d-9d7dd3137d89");

        initBottomTabs();

        initAppBar();

        initSearchBar();

        initDrawerMenu();

        initViewPager();

        applyTheme();

        initLoadingDialog();

        loadStartupAds();

        initBannerAds();

        registerActionReceiver();

        // From Android M on, drawing over other apps needs a runtime grant: without it the system
        // overlay settings screen opens with request code 1234 and onActivityResult continues.
        // With the grant, or below M, the floating service starts at once and the player service
        // follows after a delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 1234);
            } else {
                startService(new Intent(this, ServiceFloating.class));
                startPlayerServiceDelayed();
            }
        } else {
            startService(new Intent(this, ServiceFloating.class));
            startPlayerServiceDelayed();
        }

        // The version string comes from the launching intent; when there are no extras, appVersion
        // keeps its empty default and the update check below does nothing.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            appVersion = b.getString("strVersionApp");
        }

        showUpdateDialogIfNeeded();
    }

    /**
     * Parses appVersion on a new worker thread and shows a non-cancelable UpdateDialogFragment
     * when the first semicolon field is a nonzero integer. For example, "1;..." gives status 1 and
     * shows the dialog, "0;..." shows nothing, and a non-numeric first field throws
     * NumberFormatException, which is caught and printed. The fragment is built on the worker, but
     * show() is posted through runOnUiThread because fragment transactions must run on the main
     * thread.
     */
    private void showUpdateDialogIfNeeded() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(appVersion)) {
                    try {
                        int status = Integer.parseInt(appVersion.split(";")[0]);
                        if (status != 0) {

                            final UpdateDialogFragment dialogFragment = new UpdateDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("strVersionApp", appVersion);
                            dialogFragment.setArguments(bundle);
                            dialogFragment.setCancelable(false);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialogFragment.show(getSupportFragmentManager(), "dialogupdates");
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1234 is the overlay-permission request made in onCreate. On M and later the
        // settings screen reopens for as long as the permission is still missing, and resultCode
        // is ignored because canDrawOverlays is the real check. Below M nothing happens here.
        if (requestCode == 1234) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())), 1234);
                } else {
                    startService(new Intent(this, ServiceFloating.class));
                    startPlayerServiceDelayed();
                }
            }
        }
    }

    /**
     * Waits 1500 ms in doInBackground, then in onPostExecute starts the player service for the
     * stored type: a type above 0 starts PlayerServiceSearchOnline, otherwise PlayerService. An
     * interrupted sleep is only printed, and the service still starts.
     */
    private void startPlayerServiceDelayed() {

        BackgroundTask task = new BackgroundTask(this) {

            @Override
            public void doInBackground() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();

                if (prefs.getPlayerType() > 0) {
                    startService(new Intent(activity, PlayerServiceSearchOnline.class));
                } else {
                    startService(new Intent(activity, PlayerService.class));
                }
            }
        };

        task.start();
    }

    private void initAppBar() {

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
    }

    /**
     * Pins the toolbar for the search tab: scroll flags 0 keep it from scrolling away, and
     * removing the ViewPager's behavior detaches the pager from the app bar's scrolling.
     * enableToolbarScrolling must restore both.
     */
    private void disableToolbarScrolling() {

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.setBehavior(null);
        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * SCROLL plus ENTER_ALWAYS lets the toolbar scroll off with content and come back on any
     * downward scroll. Both the app bar's Behavior and the pager's ScrollingViewBehavior are
     * installed again because disableToolbarScrolling cleared the pager's behavior.
     */
    private void enableToolbarScrolling() {

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        toolbar.setLayoutParams(params);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        layoutParams.setBehavior(new AppBarLayout.Behavior());
        appBarLayout.setLayoutParams(layoutParams);

        CoordinatorLayout.LayoutParams pagerParams = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
        pagerParams.setBehavior(new AppBarLayout.ScrollingViewBehavior(viewPager.getContext(), null));
        viewPager.setLayoutParams(pagerParams);
    }

    // ***********************************************************
    // Start floating search view interactions
    // ***********************************************************

    private void initSearchBar() {

        // Wires the floating search bar: focus expands or collapses it, typing drives suggestions,
        // the editor action and suggestion taps run a search, and the left action and clear
        // buttons reset the query. It must run before initViewPager, because selectTab changes
        // floatingSearchView's visibility.
        floatingSearchView = findViewById(R.id.floating_search_view);

        dimBackground = findViewById(R.id.dim_background);
        dimDrawable = new ColorDrawable(Color.BLACK);
        // The dim overlay starts fully transparent; animateDimAlpha later moves its alpha between
        // 0 and 150 on the 0 to 255 scale, so the darkest state is about 59 percent black.
        dimDrawable.setAlpha(0);
        dimBackground.setBackground(dimDrawable);

        searchBarText = (EditText) findViewById(R.id.search_bar_text);
        searchBarText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus expands the bar and re-enables suggestions. Losing focus collapses
                // it only when searchQuery is empty, so a bar holding a query stays expanded after
                // the keyboard closes.
                if (hasFocus) {
                    suppressSearch = false;
                    expandSearchBar();
                } else {
                    if (TextUtils.isEmpty(searchQuery)) {
                        collapseSearchBar();
                    }
                }
            }
        });
        searchBarText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // searchQuery is updated on every change, but the clear button and suggestion
                // lookup respond only while the bar has focus and suppressSearch is false. This
                // keeps programmatic setText calls from performSearch from starting a lookup.
                searchQuery = s.toString();
                if (searchBarText.hasFocus() && !suppressSearch) {

                    if (TextUtils.isEmpty(searchQuery)) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    loadSuggestions(searchQuery);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBarText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Runs for any IME action id. An empty query shows a toast instead of searching,
                // and returning true consumes the action either way.
                if (!TextUtils.isEmpty(searchQuery)) {
                    performSearch(searchQuery);
                } else {
                    Toast.makeText(activity, "Please enter a keyword to search!", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        leftActionButton = (ImageView) findViewById(R.id.left_action);
        clearButton = (ImageView) findViewById(R.id.clear_btn);
        clearButton.setVisibility(View.GONE);
        // Leaves search mode completely: empties the query and text, drops focus, returns the
        // search page to its country view and collapses the bar. Because searchQuery is cleared
        // first, the focus listener's own collapse check also passes.
        leftActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchQuery = "";
                searchBarText.setText("");
                searchBarText.clearFocus();
                searchFragment.showCountryView();
                collapseSearchBar();
                clearButton.setVisibility(View.GONE);
            }
        });
        // Unlike the left action, clearing keeps the bar expanded and focused so the user can type
        // a new query at once.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchQuery = "";
                searchFragment.showCountryView();

                searchBarText.setText("");
                searchBarText.requestFocus();

                expandSearchBar();
            }
        });

        // Starts collapsed. leftActionButton is already assigned above, which the collapse
        // animation's start listener relies on.
        collapseSearchBar();

        suggestionAdapter = new SuggestionsAdapter(this);
        suggestionsList = (RecyclerView) findViewById(R.id.suggestions_list);
        suggestionsList.setHasFixedSize(true);
        suggestionsList.setLayoutManager(new LinearLayoutManager(this));
        suggestionsList.setAdapter(suggestionAdapter);
        suggestionAdapter.setItemListener(new SuggestionsAdapter.SuggestionItemListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Reads the tapped suggestion's query from the adapter's current list by position,
                // so the list must not change between display and click.
                searchQuery = suggestionAdapter.getItems().get(position).getQuery();
                performSearch(searchQuery);
            }
        });
    }

    /**
     * Animates the search view's left margin from its current value to actionbar_default_size
     * pixels over 300 ms, leaving space to its left, and fades the dim overlay from 150 to 0. The
     * left action button is hidden when the animation starts rather than when it ends.
     */
    private void collapseSearchBar() {

        int barWidth = getResources().getDimensionPixelOffset(R.dimen.actionbar_default_size);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingSearchView.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(params.leftMargin, barWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.leftMargin = (Integer) valueAnimator.getAnimatedValue();
                floatingSearchView.requestLayout();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                leftActionButton.setVisibility(View.GONE);
            }
        });

        valueAnimator.setDuration(300);
        valueAnimator.start();

        animateDimAlpha(150, 0, null);
    }

    /**
     * Mirror of collapseSearchBar: the left margin animates to 0 so the bar spans the full width,
     * the left action button appears at animation start, and the dim overlay fades in from 0 to
     * 150.
     */
    private void expandSearchBar() {

        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingSearchView.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(params.leftMargin, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.leftMargin = (Integer) valueAnimator.getAnimatedValue();
                floatingSearchView.requestLayout();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                leftActionButton.setVisibility(View.VISIBLE);
            }
        });

        valueAnimator.setDuration(300);
        valueAnimator.start();

        animateDimAlpha(0, 150, null);
    }

    /**
     * Fades the dim overlay's alpha from start to end over 350 ms. When fading in (start < end)
     * the overlay is made clickable so it absorbs touches meant for the views behind it; when
     * fading out it stops doing so. For example, (0, 150) blocks touches and (150, 0) releases
     * them. The optional listener is attached only when non-null.
     */
    private void animateDimAlpha(int start, int end, Animator.AnimatorListener listener) {

        if (start < end) {
            dimBackground.setClickable(true);
        } else {
            dimBackground.setClickable(false);
        }

        ValueAnimator dimAnimator = ValueAnimator.ofInt(start, end);
        dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alphaValue = (Integer) valueAnimator.getAnimatedValue();
                dimDrawable.setAlpha(alphaValue);
            }
        });
        if (listener != null) {
            dimAnimator.addListener(listener);
        }
        dimAnimator.setDuration(350);
        dimAnimator.start();
    }

    public void performSearch(String query) {

        // Set before setText below, so the text change it causes does not start a new suggestion
        // lookup.
        suppressSearch = true;

        // Drops any pending suggestion task before the suggestion list is emptied further down.
        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }

        animateDimAlpha(150, 0, null);

        searchBarText.setText(query);
        // The search page is switched to its result view before search is called on it, then focus
        // and keyboard are released and the suggestion list is emptied.
        searchFragment.showSearchView();
        searchFragment.search(query);
        searchBarText.clearFocus();
        suggestionAdapter.setItems(new ArrayList<SuggestionItem>());

        inputMethodManager.hideSoftInputFromWindow(searchBarText.getWindowToken(), 0);
    }

    /**
     * Fills the bar and switches the search page to its result view like performSearch, but runs
     * no search, shows the clear button and leaves suppressSearch as it is.
     */
    public void setQueryText(String query) {
        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }

        clearButton.setVisibility(View.VISIBLE);

        animateDimAlpha(150, 0, null);

        searchBarText.setText(query);
        searchFragment.showSearchView();
        searchBarText.clearFocus();
        suggestionAdapter.setItems(new ArrayList<SuggestionItem>());

        inputMethodManager.hideSoftInputFromWindow(searchBarText.getWindowToken(), 0);
    }

    /**
     * Replaces any previous lookup with a new one: doInBackground fetches suggestions for the
     * query through RemotePlaylistSource, and onPostExecute hands them to the adapter. results
     * starts as an empty list, so the adapter gets that list if the fetch leaves it unassigned.
     */
    private void loadSuggestions(String query) {

        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }

        searchTask = new BackgroundTask(this) {

            List<SuggestionItem> results = new ArrayList<>();

            @Override
            public void doInBackground() {
                results = RemotePlaylistSource.fetchSuggestions(query);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                suggestionAdapter.setItems(results);
            }
        };
        searchTask.start();
    }

    /**
     * Looks up the bottom tab containers, icons and labels; the containers send clicks to this
     * activity's onClick. It must run before initViewPager and applyTheme, which both touch these
     * views.
     */
    private void initBottomTabs() {

        tabRootLayout = findViewById(R.id.layout_tab_root);

        discoverTab = (LinearLayout) findViewById(R.id.ll_bottom_discover);
        discoverTab.setOnClickListener(this);

        searchTab = (LinearLayout) findViewById(R.id.ll_bottom_search);
        searchTab.setOnClickListener(this);

        moreTab = (LinearLayout) findViewById(R.id.ll_bottom_more);
        moreTab.setOnClickListener(this);

        discoverIcon = (ImageView) findViewById(R.id.ic_bottom_discover);
        searchIcon = (ImageView) findViewById(R.id.ic_bottom_search);
        moreIcon = (ImageView) findViewById(R.id.ic_bottom_more);

        discoverLabel = (TextView) findViewById(R.id.txt_bottom_discover);
        searchLabel = (TextView) findViewById(R.id.txt_bottom_search);
        moreLabel = (TextView) findViewById(R.id.txt_bottom_more);
    }

    /**
     * setCurrentItem runs before currentTab is updated, and tintBottomIcons reads currentTab, so
     * the tint must follow the update. When a tab click changes the page, setCurrentItem fires
     * onPageSelected, which calls selectTab again with the same index; that inner call finds the
     * page already current, so the repeat happens only once. Indices other than 0 to 2 only move
     * the pager.
     */
    private void selectTab(int index) {

        viewPager.setCurrentItem(index);
        currentTab = index;

        switch (index) {
            case 0:
                enableToolbarScrolling();
                floatingSearchView.setVisibility(View.GONE);
                tintBottomIcons(theme);

                discoverLabel.setSelected(true);
                searchLabel.setSelected(false);
                moreLabel.setSelected(false);
                break;

            case 1:
                // Only the search tab shows the floating search bar and pins the toolbar; the
                // other two tabs hide the bar and restore toolbar scrolling.
                floatingSearchView.setVisibility(View.VISIBLE);
                disableToolbarScrolling();
                tintBottomIcons(theme);

                discoverLabel.setSelected(false);
                searchLabel.setSelected(true);
                moreLabel.setSelected(false);
                break;

            case 2:
                enableToolbarScrolling();
                tintBottomIcons(theme);
                floatingSearchView.setVisibility(View.GONE);

                discoverLabel.setSelected(false);
                searchLabel.setSelected(false);
                moreLabel.setSelected(true);
                break;
        }
    }

    /**
     * In a ColorStateList the first matching state wins, so the selected state comes first and the
     * empty array, which matches every state, comes last as the fallback. A selected label gets
     * the primary color and the others get the normal menu color.
     */
    private void applyThemeColors(ThemeColors colors) {

        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        }, new int[]{
                colors.getPrimaryColor(),
                ColorResources.getColor(this, R.color.menu_bottom_content_normal),
        });

        discoverLabel.setTextColor(colorStateList);
        searchLabel.setTextColor(colorStateList);
        moreLabel.setTextColor(colorStateList);

        tintBottomIcons(colors);
    }

    /**
     * Icons are tinted by hand from currentTab because a plain color filter does not follow the
     * selected state the way the labels' ColorStateList does.
     */
    private void tintBottomIcons(ThemeColors colors) {

        if (currentTab == TAB_DISCOVER) {

            discoverIcon.setColorFilter(colors.getPrimaryColor());
            searchIcon.setColorFilter(ColorResources.getColor(this, R.color.menu_bottom_content_normal));
            moreIcon.setColorFilter(ColorResources.getColor(this, R.color.menu_bottom_content_normal));

        } else if (currentTab == TAB_SEARCH) {

            discoverIcon.setColorFilter(ColorResources.getColor(this, R.color.menu_bottom_content_normal));
            searchIcon.setColorFilter(colors.getPrimaryColor());
            moreIcon.setColorFilter(ColorResources.getColor(this, R.color.menu_bottom_content_normal));

        } else if (currentTab == TAB_MORE) {

            discoverIcon.setColorFilter(ColorResources.getColor(this, R.color.menu_bottom_content_normal));
            searchIcon.setColorFilter(ColorResources.getColor(this, R.color.menu_bottom_content_normal));
            moreIcon.setColorFilter(colors.getPrimaryColor());
        }
    }

    /**
     * The fragment order here defines the page indices behind TAB_DISCOVER, TAB_SEARCH and
     * TAB_MORE. Setting the offscreen limit to the page count, which is 3, keeps every page's
     * fragment alive while switching.
     */
    private void initViewPager() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        VideoPagerAdapter adapter = new VideoPagerAdapter(getSupportFragmentManager());

        List<Fragment> fragmentList = new ArrayList<>();

        discoverFragment = new PlaylistFragment();
        searchFragment = new SearchFragment();
        moreFragment = new MoreFragment();

        fragmentList.add(discoverFragment);
        fragmentList.add(searchFragment);
        fragmentList.add(moreFragment);

        List<String> titles = new ArrayList<>();

        titles.add("Top");
        titles.add("Search");
        titles.add("More");

        adapter.setItems(fragmentList, titles);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // Called before the page listener is added, so this initial selection does not pass
        // through onPageSelected.
        selectTab(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {

                selectTab(index);
            }
        });
    }

    /**
     * Maps each bottom tab container to its page index; clicks from any other view fall through
     * with no effect.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_bottom_discover:
                selectTab(0);
                break;

            case R.id.ll_bottom_search:
                selectTab(1);
                break;

            case R.id.ll_bottom_more:
                selectTab(2);
                break;
        }
    }

    /**
     * Back never reaches the default handler, so the activity is never closed by the framework's
     * own back handling. An open drawer closes first. With a floating mode above 0, it broadcasts
     * INTENT_FLOAT_SHOW with that mode and stays open. Premium users finish when notification mode
     * is above 0, otherwise a notification-close broadcast is sent. Other users see the exit
     * dialog, subject to each tab's own check.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (currentTab == TAB_DISCOVER) {

            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {

                if (prefs.getFloatingMode() > 0) {
                    Intent showFloatIntent = new Intent("action.videotube.playings.INTENT_FLOAT_SHOW");
                    showFloatIntent.putExtra("showFloat", prefs.getFloatingMode());
                    sendBroadcast(showFloatIntent);
                } else {
                    if (prefs.isPremium()) {

                        if (prefs.getNotificationMode() > 0) {
                            finish();
                        } else {
                            sendBroadcast(new Intent("action.videotube.playings.ACTION_NOTIFICATION_CLOSE"));
                        }
                    } else {
                        showExitDialog();
                    }
                }
            }

        } else if (currentTab == TAB_SEARCH) {

            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (prefs.getFloatingMode() > 0) {
                    Intent showFloatIntent = new Intent("action.videotube.playings.INTENT_FLOAT_SHOW");
                    showFloatIntent.putExtra("showFloat", prefs.getFloatingMode());
                    sendBroadcast(showFloatIntent);
                } else {
                    // On the search tab, back first leaves search mode if the bar is focused or
                    // holds a query, resetting it like the left action; the exit dialog is
                    // considered only when the bar is idle and empty, and only if the search page
                    // reports isSearchable.
                    if (!searchBarText.isFocused() && TextUtils.isEmpty(searchQuery)) {
                        if (prefs.isPremium()) {

                            if (prefs.getNotificationMode() > 0) {
                                finish();
                            } else {
                                sendBroadcast(new Intent("action.videotube.playings.ACTION_NOTIFICATION_CLOSE"));
                            }
                        } else {
                            if (searchFragment.isSearchable()) {
                                showExitDialog();
                            }
                        }
                    } else {
                        searchQuery = "";
                        searchBarText.setText("");
                        searchBarText.clearFocus();
                        collapseSearchBar();
                        clearButton.setVisibility(View.GONE);
                        searchFragment.showCountryView();

                    }
                }
            }

        } else if (currentTab == TAB_MORE) {

            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (prefs.getFloatingMode() > 0) {
                    Intent showFloatIntent = new Intent("action.videotube.playings.INTENT_FLOAT_SHOW");
                    showFloatIntent.putExtra("showFloat", prefs.getFloatingMode());
                    sendBroadcast(showFloatIntent);
                } else {
                    if (prefs.isPremium()) {

                        if (prefs.getNotificationMode() > 0) {
                            finish();
                        } else {
                            sendBroadcast(new Intent("action.videotube.playings.ACTION_NOTIFICATION_CLOSE"));
                        }
                    } else {
                        // On the more tab the exit dialog appears only when the more page reports
                        // canNavigateBack; otherwise back does nothing visible here.
                        if (moreFragment.canNavigateBack()) {
                            showExitDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * The positive "Exit" button clears the visible flag and finishes; the negative "Ok" button
     * opens the app's store page. The buttons are tinted only after show() because AlertDialog
     * creates its buttons when it is shown, and getButton returns null before then.
     */
    public void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate for us")
                .setMessage(activity.getResources().getString(R.string.exit_app_messager))
                .setCancelable(true)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        prefs.setAppVisible(false);
                        finish();
                    }
                })
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getPrimaryColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getPrimaryColor());
    }

    /**
     * Fills the drawer: a version label read from the package manager, a header colored with the
     * current theme, and two lists whose clicks are handled by position. If the app's own package
     * info is not found, the label keeps its layout text.
     */
    private void initDrawerMenu() {
        navHeaderView = findViewById(R.id.view_nav_header);
        versionText = (TextView) findViewById(R.id.txt_version_app);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            versionText.setText("Version " + version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        navHeaderView.setBackgroundColor(theme.getPrimaryColor());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_view_setting);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        SettingsListAdapter adapter = new SettingsListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(new SettingsListAdapter.SettingsItemListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent;
                // Settings positions: 0 opens the theme screen, 1 shows the rating prompt, 2 opens
                // the sleep timer dialog. The drawer closes after any tap, including positions
                // with no case.
                switch (position) {
                    case 0:

                        intent = new Intent(activity, ThemeActivity.class);
                        startActivity(intent);
                        break;

                    case 1:

                        AppUtils.promptRate(activity);
                        break;

                    case 2:

                        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                        new SleepTimerDialogFragment().show(fm, "dialog");
                        break;
                }

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        RecyclerView aboutRecycler = (RecyclerView) findViewById(R.id.recycle_view_about);
        aboutRecycler.setHasFixedSize(true);
        aboutRecycler.setNestedScrollingEnabled(false);
        aboutRecycler.setLayoutManager(new LinearLayoutManager(this));

        AboutListAdapter aboutListAdapter = new AboutListAdapter(this);
        aboutRecycler.setAdapter(aboutListAdapter);
        aboutListAdapter.setItemListener(new AboutListAdapter.AboutItemListener() {
            @Override
            public void onItemClick(View view, int position) {

                // About positions: 0 opens the store page, 1 shares its link, 2 sends feedback, 3
                // opens the developer page using the stored developer id, and 4 shows the about
                // dialog.
                switch (position) {
                    case 0:

                        AppUtils.openUrl(activity,
                                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                        break;

                    case 1:

                        AppUtils.shareLink(activity,
                                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                        break;

                    case 2:

                        AppUtils.sendFeedback(activity);
                        break;

                    case 3:

                        AppUtils.openUrl(activity,
                                "https://play.google.com/store/apps/developer?id=" + prefs.getDeveloperId());
                        break;

                    case 4:

                        showAboutDialog();
                        break;
                }

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Builds the about dialog's content in code: a vertical layout with the app name at 18 sp and
     * the version at 16 sp. The padding values are raw pixels, not dp, so the spacing varies with
     * screen density.
     */
    private void showAboutDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("About");

        LinearLayout parent = new LinearLayout(activity);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setPadding(80, 50, 50, 0);

        TextView nameText = new TextView(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        nameText.setLayoutParams(layoutParams);
        nameText.setTextColor(Color.BLACK);
        nameText.setTextSize(18);
        nameText.setText(activity.getResources().getString(R.string.app_name));

        final TextView versionText = new TextView(activity);
        ViewGroup.LayoutParams versionLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        versionText.setLayoutParams(versionLayoutParams);
        versionText.setTextColor(Color.BLACK);
        versionText.setTextSize(16);

        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText("Version : " + version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        parent.addView(nameText);
        parent.addView(versionText);

        builder.setView(parent);

        builder.setNegativeButton("Ok", null);

        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getPrimaryColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getPrimaryColor());
    }

    /**
     * Re-reads colors from preferences so a change saved elsewhere takes effect. Runs in onCreate
     * after the drawer is set up and again on each color-style broadcast.
     */
    public void applyTheme() {

        theme = prefs.getThemeColors();
        applyStatusBarColor(theme);

        toolbar.setBackgroundColor(theme.getPrimaryColor());
        applyThemeColors(theme);
        navHeaderView.setBackgroundColor(theme.getPrimaryColor());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarColor(ThemeColors themeColors) {

        // setStatusBarColor takes effect only when the window draws system bar backgrounds and the
        // status bar is not translucent, hence the flag changes before it. Below Lollipop the
        // status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(themeColors.getStatusBarColor());
        }
    }

    private void registerActionReceiver() {
        // Registered once, in onCreate; onResume finds it registered and onDestroy releases it.
        if (actionReceiverRegistered) {
            return;
        }
        actionReceiverRegistered = true;
        // The filter lists every action the receiver above expects; registration goes through
        // AppUtils.registerAppReceiver.
        IntentFilter filters = new IntentFilter();
        filters.addAction("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE");
        filters.addAction("action.videotube.playings.INTENT_SHOW_ADS_BACK_PLAYER");

        filters.addAction("action.videotube.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING");

        filters.addAction("action.videotube.playings.ACTION_ITEM_LISTVIEW_CLICKED");
        filters.addAction("action.videotube.playings.INTENT_SHOW_DIALOG_ADD_PLAYLIST");

        filters.addAction("action.videotube.playings.ACTION_FORCE");

        AppUtils.registerAppReceiver(this, actionReceiver, filters);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the visible flag, unregisters the broadcast receiver and destroys the Facebook
        // banner if one was created.
        prefs.setAppVisible(false);

        unregisterReceiver(actionReceiver);

        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        prefs.setAppVisible(true);

        // Non-premium sessions start the player service for the stored type on every resume,
        // provided the overlay grant is present on M and later. Calling startService on a running
        // service only delivers another start command to it.
        if (!prefs.isPremium()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (Settings.canDrawOverlays(this)) {
                    if (prefs.getPlayerType() > 0) {
                        startService(new Intent(activity, PlayerServiceSearchOnline.class));
                    } else {
                        startService(new Intent(activity, PlayerService.class));
                    }
                }

            } else {

                if (prefs.getPlayerType() > 0) {
                    startService(new Intent(activity, PlayerServiceSearchOnline.class));
                } else {
                    startService(new Intent(activity, PlayerService.class));
                }
            }
        }

        // Repeating the call is harmless because the registered flag makes it return early.
        registerActionReceiver();
    }

    /**
     * Premium users get no banner. Otherwise banner type 1 shows the Facebook layout and loads its
     * banner, type 2 shows the AdMob layout and loads its banner, and any other value hides both
     * layouts.
     */
    public void initBannerAds() {

        facebookAdsLayout = findViewById(R.id.layout_ads_facebook);
        admobAdsLayout = findViewById(R.id.layout_ads_admob);

        if (!prefs.isPremium()) {
            if (prefs.getBannerAdType() == 1) {

                admobAdsLayout.setVisibility(View.GONE);
                facebookAdsLayout.setVisibility(View.VISIBLE);
                loadFacebookBanner();

            } else if (prefs.getBannerAdType() == 2) {

                admobAdsLayout.setVisibility(View.VISIBLE);
                facebookAdsLayout.setVisibility(View.GONE);
                loadAdmobBanner();

            } else {

                admobAdsLayout.setVisibility(View.GONE);
                facebookAdsLayout.setVisibility(View.GONE);
            }

        } else {

            admobAdsLayout.setVisibility(View.GONE);
            facebookAdsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a 50 dp-high Facebook banner using the stored placement id and adds it to
     * banner_container; the listener callbacks are empty, so load results do not change the
     * layout.
     */
    private void loadFacebookBanner() {

        facebookAdView = new AdView(this, prefs.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(facebookAdView);
        facebookAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        facebookAdView.loadAd();
    }

    public String getStringResource(int resId) {

        return getResources().getString(resId);
    }

    /**
     * The AdMob layout is shown when an ad loads and hidden when loading fails, so its visibility
     * follows the load outcome after initBannerAds first makes it visible.
     */
    private void loadAdmobBanner() {

        MobileAds.initialize(this, getStringResource(R.string.admob_app_id));

        admobAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("5505BC2231AB107ADE148F0463315F45")
                .addTestDevice("2F8B27387DD0ACBC48B47ABCB0508AF5")
                .addTestDevice("5AC4A7513CCEECB061F3D06FBAE68F2D").build();

        admobAdView.loadAd(adRequest);
        admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                admobAdsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                admobAdsLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides whichever banner layout is visible and destroys the Facebook banner view; the null
     * checks let it run even before initBannerAds has assigned the layouts.
     */
    private void hideAdViews() {

        if (facebookAdsLayout != null && facebookAdsLayout.getVisibility() == View.VISIBLE) {
            facebookAdsLayout.setVisibility(View.GONE);
        }
        if (admobAdsLayout != null && admobAdsLayout.getVisibility() == View.VISIBLE) {
            admobAdsLayout.setVisibility(View.GONE);
        }

        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
    }

    /**
     * Hooks from BaseMainActivity; this screen takes no action for them.
     */
    @Override
    public void onRecentAppsPressed() {

    }

    @Override
    public void onHomePressed() {

    }

    /**
     * Initializes the StartApp SDK with auto interstitials and splash turned off, then shows the
     * ad as soon as it is received. The loading dialog is dismissed when the ad is displayed, not
     * displayed, or fails to load, so every load outcome clears it. This path also serves as the
     * fallback when a Facebook startup interstitial fails.
     */
    private void loadStartAppInterstitial() {

        StartAppSDK.init(this, getString(R.string.startapp_app_id), false);
        StartAppAd.disableAutoInterstitial();
        StartAppAd.disableSplash();

        final StartAppAd startAppAd = new StartAppAd(this);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                        hideLoadingDialog();
                    }

                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                        hideLoadingDialog();
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

                hideLoadingDialog();
            }
        });
    }

    private void loadFacebookInterstitial() {

        // Any previous interstitial is destroyed first, since the field holds only one instance at
        // a time.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }

        facebookInterstitial = new InterstitialAd(this, prefs.getFacebookInterstitialId());

        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            // On error the Facebook ad is destroyed and StartApp is tried instead, so the loading
            // dialog stays up until StartApp reports its outcome.
            @Override
            public void onError(Ad ad, AdError adError) {

                facebookInterstitial.destroy();
                loadStartAppInterstitial();
            }

            @Override
            public void onAdLoaded(Ad ad) {

                hideLoadingDialog();
                facebookInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        facebookInterstitial.loadAd();
    }

    /**
     * Shows the loading dialog, initializes Mobile Ads, builds a fresh interstitial and requests
     * it. It is shown as soon as it loads; a failed load only hides the dialog, with no fallback
     * network.
     */
    private void loadAdmobInterstitial() {

        showLoadingDialog();

        MobileAds.initialize(activity, getString(R.string.admob_app_id));

        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
        admobInterstitial.setAdUnitId(getString(R.string.admob_unitid_intertistial));
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                hideLoadingDialog();
                admobInterstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                hideLoadingDialog();
            }

            @Override
            public void onAdClosed() {

            }
        });

        requestAdmobInterstitial();
    }

    /**
     * Variant used for back-player ads: it broadcasts INTENT_HIDE_FLOATING_FOR_SHOW_ADS just
     * before showing the interstitial and INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE when it is
     * dismissed. Unlike the startup path, an error only hides the loading dialog.
     */
    private void loadFacebookFloatingInterstitial() {

        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }

        facebookInterstitial = new InterstitialAd(this, prefs.getFacebookInterstitialId());
        facebookInterstitial.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                sendBroadcast(new Intent("action.videotube.playings.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE"));
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                facebookInterstitial.destroy();
                hideLoadingDialog();
            }

            @Override
            public void onAdLoaded(Ad ad) {

                hideLoadingDialog();

                sendBroadcast(new Intent("action.videotube.playings.INTENT_HIDE_FLOATING_FOR_SHOW_ADS"));

                facebookInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        facebookInterstitial.loadAd();
    }

    /**
     * AdMob counterpart of the floating interstitial: it hides the floating window before showing
     * the ad, asks for it back in onAdClosed, and only hides the loading dialog when loading
     * fails.
     */
    private void loadAdmobFloatingInterstitial() {

        showLoadingDialog();

        MobileAds.initialize(activity, getString(R.string.admob_app_id));

        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
        admobInterstitial.setAdUnitId(getString(R.string.admob_unitid_intertistial));
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                sendBroadcast(new Intent("action.videotube.playings.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE"));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                hideLoadingDialog();
                sendBroadcast(new Intent("action.videotube.playings.INTENT_HIDE_FLOATING_FOR_SHOW_ADS"));

                admobInterstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                hideLoadingDialog();
            }
        });

        requestAdmobInterstitial();
    }

    private void requestAdmobInterstitial() {

        // A request is sent only when the interstitial is neither loading nor loaded, so calling
        // this twice on one instance sends no duplicate request.
        if (!admobInterstitial.isLoading() && !admobInterstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("5505BC2231AB107ADE148F0463315F45")
                    .addTestDevice("2F8B27387DD0ACBC48B47ABCB0508AF5")
                    .addTestDevice("5AC4A7513CCEECB061F3D06FBAE68F2D").build();
            admobInterstitial.loadAd(adRequest);
        }
    }

    /**
     * Premium users get no startup interstitial; the loading dialog must already exist, which is
     * why initLoadingDialog runs just before this in onCreate.
     */
    public void loadStartupAds() {

        if (!prefs.isPremium()) {
            loadStartupInterstitial();
        }
    }

    private void loadStartupInterstitial() {

        // Interstitial type 0 uses StartApp, 1 uses Facebook and 2 uses AdMob. Any other value
        // shows neither the loading dialog nor an ad.
        if (prefs.getInterstitialType() == 0) {

            showLoadingDialog();
            loadStartAppInterstitial();

        } else if (prefs.getInterstitialType() == 1) {

            showLoadingDialog();
            loadFacebookInterstitial();

        } else if (prefs.getInterstitialType() == 2) {

            showLoadingDialog();
            loadAdmobInterstitial();
        }
    }

    private void loadFloatingInterstitial() {

        // Uses the same type codes as the startup interstitial, but types 1 and 2 use the floating
        // variants; type 0 goes through the shared StartApp path, which sends no floating
        // broadcasts.
        if (prefs.getFloatingAdType() == 0) {

            showLoadingDialog();
            loadStartAppInterstitial();

        } else if (prefs.getFloatingAdType() == 1) {

            showLoadingDialog();
            loadFacebookFloatingInterstitial();

        } else if (prefs.getFloatingAdType() == 2) {

            showLoadingDialog();
            loadAdmobFloatingInterstitial();
        }
    }

    private void showAdsOnBackPlayer() {

        // Shows an interstitial only while the stored state is 0 and then sets it to 1, so later
        // back-player broadcasts do nothing while the state stays 1.
        if (prefs.getBackPlayerAdsState() == 0) {
            loadFloatingInterstitial();
            prefs.setBackPlayerAdsState(1);
        }
    }

    /**
     * Builds the reusable loading dialog once. It is not cancelable, so back cannot dismiss it and
     * only ad callbacks close it, and its window background is transparent so only the inflated
     * view shows.
     */
    private void initLoadingDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.view_dialog_loading, null);

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setCancelable(false);
        b.setView(v);
        loadingDialog = b.create();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void showLoadingDialog() {

        // The null check lets ad paths run before initLoadingDialog without failing; they simply
        // show no dialog.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog() {

        // Several ad callbacks may call this for one load, and the isShowing check makes extra
        // calls do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with onResume, which sets the flag back to true when the screen returns.
        prefs.setAppVisible(false);
    }
}
