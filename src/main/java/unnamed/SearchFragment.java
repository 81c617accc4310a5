/*
 * Hosts a three-tab search for videos, playlists and channels, plus a country list that can supply
 * the query, and shows an interstitial ad from one of three providers. setupViews wires the tabs,
 * the country list and the colors, marks the fragment initialized and runs an empty search. Both
 * search and page changes hand the stored query only to the tab currently shown. showCountryView
 * and showSearchView swap the visible panel, and the first showCountryView while the stored ad
 * counter is 0 requests an ad of the stored ad type. A loading dialog, built after setupViews,
 * covers the ad load, and each provider's callbacks dismiss it when the ad loads, shows or fails.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.zalbevex.tubevideo.MainActivity;
import com.zalbevex.tubevideo.R;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View tabDivider;

    private SearchVideosFragment videoTab;
    private PlaylistSearchFragment playlistTab;
    private ChannelSearchFragment channelTab;
    private VideoPagerAdapter pagerAdapter;

    private Activity activity;
    private View searchView;
    private View countryView;
    CountryAdapter countryAdapter;
    private AppPreferences settings;

    /**
     * Last keyword searched or picked from the country list. Page changes re-send it to the tab
     * being shown.
     */
    private String query;
    /**
     * search is ignored until setupViews has built the tabs. The flag is set just before the
     * initial empty search.
     */
    private boolean initialized = false;
    /**
     * Tracks which panel is shown, so showSearchView swaps only when the country panel was up.
     */
    private boolean searchVisible = false;
    private InterstitialAd facebookAd;
    private com.google.android.gms.ads.InterstitialAd admobAd;
    private AlertDialog loadingDialog;

    /**
     * Re-applies the tab colors and re-binds the country rows on the color-style broadcast. It is
     * registered in setupViews and unregistered in onDestroy.
     */
    private BroadcastReceiver colorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE")) {
                applyColorStyle();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_fragment_search, container, false);
        setupViews(view);
        // showLoading and hideLoading skip a null dialog, so this only has to exist before the
        // first ad request.
        createLoadingDialog();
        return view;
    }

    protected void setupViews(View view) {
        activity = getActivity();
        settings = new AppPreferences(activity);

        searchView = view.findViewById(R.id.view_search);
        countryView = view.findViewById(R.id.view_country);

        // setupTabs and setupCountryList must both run before applyColorStyle, which colors
        // tabDivider and tabLayout and re-binds countryAdapter.
        setupTabs(view);
        setupCountryList(view);
        applyColorStyle();

        initialized = true;
        // The initial empty query reaches only the video tab, because the pager starts at position
        // 0.
        search("");
        registerColorReceiver();
    }

    private void setupCountryList(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        countryAdapter = new CountryAdapter(activity);
        recyclerView.setAdapter(countryAdapter);

        countryAdapter.setCountryClickListener(new CountryAdapter.CountryClickListener() {
            @Override
            public void onCountryClick(View view, int pos) {
                // The country name becomes the query, goes to the current tab and is copied into
                // the host's search field, and then the country list is hidden. The cast requires
                // the host activity to be MainActivity.
                query = countryAdapter.getCountry(pos);
                search(query);
                ((MainActivity) activity).setQueryText(query);
                countryView.setVisibility(View.GONE);
            }
        });
    }

    public boolean isSearchable() {
        return true;
    }

    /**
     * Sends the keyword only to the tab at the pager's current position; the other tabs receive it
     * through onPageSelected when shown. Before setupViews finishes, the call is dropped and query
     * is left unchanged.
     */
    public void search(String keyword) {
        if (!initialized) return;
        query = keyword;
        switch (viewPager.getCurrentItem()) {
            case 0:
                videoTab.setQuery(keyword);
                break;
            case 1:
                playlistTab.search(keyword);
                break;
            case 2:
                channelTab.setKeyword(keyword);
                break;
        }
    }

    private void applyColorStyle() {
        ThemeColors themeColor = settings.getThemeColors();

        tabDivider.setBackgroundColor(themeColor.getPrimaryColor());
        tabLayout.setSelectedTabIndicatorColor(themeColor.getPrimaryColor());
        tabLayout.setBackgroundColor(ColorResources.getColor(activity, R.color.white));

        countryAdapter.notifyDataSetChanged();
    }

    private void setupTabs(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // Uses the child fragment manager because the tab fragments are nested inside this one.
        pagerAdapter = new VideoPagerAdapter(getChildFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        videoTab = new SearchVideosFragment();
        playlistTab = new PlaylistSearchFragment();
        channelTab = new ChannelSearchFragment();

        fragments.add(videoTab);
        fragments.add(playlistTab);
        fragments.add(channelTab);

        List<String> titles = new ArrayList<>();
        titles.add("Video");
        titles.add("Playlist");
        titles.add("Channel");

        pagerAdapter.setItems(fragments, titles);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // An offscreen limit equal to the tab count keeps all three tab pages attached while
        // another is shown.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // onPageSelected passes the stored query to the tab at the given position, as in
        // search(). The other two overrides are empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        videoTab.setQuery(query);
                        break;
                    case 1:
                        playlistTab.search(query);
                        break;
                    case 2:
                        channelTab.setKeyword(query);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float posOffset, int posOffsetPixels) {
            }
        });

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Passing false stops the tabs from re-reading titles automatically when the adapter
        // changes.
        tabLayout.setupWithViewPager(viewPager, false);
        tabDivider = view.findViewById(R.id.view_tab_divider);
    }

    /**
     * Hides the search panel and may show the one-time ad. searchVisible is cleared so the next
     * showSearchView swaps back.
     */
    public void showCountryView() {
        searchVisible = false;
        searchView.setVisibility(View.GONE);
        countryView.setVisibility(View.VISIBLE);
        maybeShowAd();
    }

    public void showSearchView() {
        if (!searchVisible) {
            searchVisible = true;
            searchView.setVisibility(View.VISIBLE);
            countryView.setVisibility(View.GONE);
        }
    }

    private void registerColorReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.videotube.playings.INTENT_CHANGE_COLOR_STYLE");
        activity.registerReceiver(colorReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(colorReceiver);
    }

    private void showStartAppAd() {
        // StartApp is initialized on each call with its automatic interstitial and splash turned
        // off, so only the ad requested here appears.
        StartAppSDK.init(activity, getString(R.string.startapp_app_id), false);
        StartAppAd.disableAutoInterstitial();
        StartAppAd.disableSplash();
        final StartAppAd startAppAd = new StartAppAd(activity);

        // Loading is asynchronous. The dialog opened by showAdByProvider is dismissed when the ad
        // is displayed, is not displayed, or fails to load. adHidden and adClicked do nothing.
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppAd.showAd(new AdDisplayListener() {

                    @Override
                    public void adHidden(Ad ad) {
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                        hideLoading();
                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                hideLoading();
            }
        });
    }

    private void showFacebookAd() {
        // Any earlier Facebook interstitial is destroyed before a new one is created for the
        // stored placement id.
        if (facebookAd != null) {
            facebookAd.destroy();
            facebookAd = null;
        }

        facebookAd = new InterstitialAd(activity, settings.getFacebookInterstitialId());
        facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                // After the ad closes, a broadcast allows the floating view to show again.
                // onAdLoaded sends the matching hide broadcast just before show.
                activity.sendBroadcast(new Intent("action.videotube.playings.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE"));
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                facebookAd.destroy();
                hideLoading();
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Show the ad when it's loaded
                hideLoading();
                activity.sendBroadcast(new Intent("action.videotube.playings.INTENT_HIDE_FLOATING_FOR_SHOW_ADS"));
                facebookAd.show();
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        facebookAd.loadAd();
    }

    private void showAdmobAd() {
        // From showAdByProvider the dialog is already showing. Calling Dialog.show on a showing
        // dialog does not open a second one.
        showLoading();
        MobileAds.initialize(activity, getString(R.string.admob_app_id));
        admobAd = new com.google.android.gms.ads.InterstitialAd(activity);
        admobAd.setAdUnitId(getString(R.string.admob_unitid_intertistial));
        // The two broadcasts in this listener mirror the hide/show pair in the Facebook listener.
        // onAdLoaded and onAdFailedToLoad both hide the loading dialog.
        admobAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                activity.sendBroadcast(new Intent("action.videotube.playings.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE"));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hideLoading();
                activity.sendBroadcast(new Intent("action.videotube.playings.INTENT_HIDE_FLOATING_FOR_SHOW_ADS"));
                admobAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                hideLoading();
            }
        });
        loadAdmobRequest();
    }

    /**
     * Requests only when no ad is loading or loaded, so repeated calls do not stack requests. The
     * request registers three test devices.
     */
    private void loadAdmobRequest() {
        if (!admobAd.isLoading() && !admobAd.isLoaded()) {
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("5505BC2231AB107ADE148F0463315F45")
                    .addTestDevice("2F8B27387DD0ACBC48B47ABCB0508AF5")
                    .build();
            admobAd.loadAd(request);
        }
    }

    private void createLoadingDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_loading, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Non-cancelable, so back presses and outside taps cannot close it; within this class only
        // hideLoading dismisses it.
        builder.setCancelable(false);
        builder.setView(view);
        loadingDialog = builder.create();
        // A transparent window background leaves only the inflated loading layout visible.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        // The isShowing check lets several ad callbacks call this in turn without error.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // Shows an interstitial only while the stored counter is still 0
    private void maybeShowAd() {
        if (settings.getAdCounter() == 0) {
            showAdByProvider();
            // The counter is set to 1 right after the request, whatever the ad's outcome, so later
            // showCountryView calls skip the ad even if this one failed.
            settings.setAdCounter(1);
        }
    }

    private void showAdByProvider() {
        // Ad type 0 is StartApp, 1 is Facebook and 2 is AdMob. Any other value shows nothing and
        // opens no dialog, and each branch opens the dialog before starting its load.
        if (settings.getAdType() == 0) {
            showLoading();
            showStartAppAd();
        } else if (settings.getAdType() == 1) {
            showLoading();
            showFacebookAd();
        } else if (settings.getAdType() == 2) {
            showLoading();
            showAdmobAd();
        }
    }
}
