/*
 * Wraps one private SharedPreferences file in typed getters and setters, each tied to a fixed key
 * and default. Every getter reads the preferences object, so a value written through another
 * instance for the same file shows up on the next read. Writes use apply(), which updates memory
 * at once and saves to disk in the background. The static THEMES table is chosen by the stored
 * theme index through getThemeColors, which guards the index.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The app's settings, kept in one SharedPreferences file. Each value is stored under one key.
 */
public class AppPreferences {

    /** Themes offered by ThemeActivity: primary, status bar, accent, toolbar, secondary. */
    public static final ThemeColors[] THEMES = {
            theme("#D32F2F", "#B71C1C", "#FF5252", "#D32F2F", "#FFCDD2"),
            theme("#1976D2", "#0D47A1", "#448AFF", "#1976D2", "#BBDEFB"),
            theme("#388E3C", "#1B5E20", "#69F0AE", "#388E3C", "#C8E6C9"),
            theme("#7B1FA2", "#4A148C", "#E040FB", "#7B1FA2", "#E1BEE7"),
            theme("#F57C00", "#E65100", "#FFAB40", "#F57C00", "#FFE0B2"),
            theme("#455A64", "#263238", "#64FFDA", "#455A64", "#CFD8DC")
    };

    /**
     * Opened from the application context, so an instance made inside an activity does not keep
     * that activity alive.
     */
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string. Since this runs
     * while the class initialises, every THEMES entry must be a valid colour string.
     */
    private static ThemeColors theme(String primary, String statusBar, String accent, String toolbar, String secondary) {
        return new ThemeColors(Color.parseColor(primary), Color.parseColor(statusBar), Color.parseColor(accent),
                Color.parseColor(toolbar), Color.parseColor(secondary));
    }

    /**
     * The default is returned only while the key has never been written.
     */
    private int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Every boolean setting reads as false until it is first written.
     */
    private boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /** A purchase check. No purchase can be made in this build, so it stays false. */
    public boolean isPremium() {
        return false;
    }

    /** 0 Data API, 1 the app's backend, 2 web pages parsed in a WebView. */
    public int getSourceMode() {
        return getInt("source_mode", 0);
    }

    /** 0 PlayerService, above 0 PlayerServiceSearchOnline. */
    public int getPlayerType() {
        return getInt("player_type", 0);
    }

    public int getThemeIndex() {
        // Can hold any int, because setThemeIndex does not check the range.
        return getInt("theme", 0);
    }

    public void setThemeIndex(int index) {
        putInt("theme", index);
    }

    public ThemeColors getThemeColors() {
        int index = getThemeIndex();
        // Out-of-range indexes fall back to the first theme, so with six themes both 6 and -1 give
        // index 0.
        return THEMES[index >= 0 && index < THEMES.length ? index : 0];
    }

    /** 0 floating, 1 full screen. */
    public int getFloatingMode() {
        return getInt("player_mode", 0);
    }

    public void setMode(int mode) {
        putInt("player_mode", mode);
    }

    public void setFullScreen(boolean fullScreen) {
        putBoolean("full_screen", fullScreen);
    }

    public int getDateMode() {
        return getInt("date_mode", 0);
    }

    public void setDateMode(boolean dateMode) {
        // Stored as an int, so getDateMode returns 1 for true and 0 for false or unset.
        putInt("date_mode", dateMode ? 1 : 0);
    }

    /** Sleep length in ms. */
    public int getTimerValue() {
        // The default of 1,800,000 ms is 30 minutes.
        return getInt("sleep_millis", 1800000);
    }

    public void setTimerValue(int millis) {
        putInt("sleep_millis", millis);
    }

    public boolean isTimerEnabled() {
        return getBoolean("sleep_on");
    }

    public void setSleepTimerOn(boolean on) {
        putBoolean("sleep_on", on);
    }

    public void setSleepTimerRemaining(int millis) {
        putInt("sleep_remaining", millis);
    }

    public boolean isMainActivityOpen() {
        return getBoolean("main_visible");
    }

    public void setAppVisible(boolean visible) {
        putBoolean("main_visible", visible);
    }

    /** 0 off, 1 one, 2 all. */
    public int getRepeatMode() {
        return getInt("repeat", 0);
    }

    public void setRepeatMode(int mode) {
        putInt("repeat", mode);
    }

    public boolean isShuffle() {
        return getBoolean("shuffle");
    }

    public void setShuffle(boolean shuffle) {
        putBoolean("shuffle", shuffle);
    }

    public boolean isHdQuality() {
        return getBoolean("hd");
    }

    public void setHdQuality(boolean hd) {
        putBoolean("hd", hd);
    }

    /** The history order the next played video gets; starts at 1, as History lists only history > 0. */
    public int getPlayCount() {
        // A fresh install reads 1, so the first played video gets order 1 and appears in History.
        return getInt("play_count", 1);
    }

    public void setPlayCount(int count) {
        putInt("play_count", count);
    }

    public void setFloatingShown(boolean shown) {
        putBoolean("floating_shown", shown);
    }

    public void setLastVideoId(String id) {
        prefs.edit().putString("last_video", id).apply();
    }

    /** 0 small, 1 normal, 2 medium, 3 large. */
    public int getFloatSize() {
        return getInt("float_size", 1);
    }

    public int getScreenOffDelay() {
        return getInt("screen_off_delay", 0);
    }

    public boolean isOopsDismissed() {
        return getBoolean("oops_dismissed");
    }

    public void setOopsDismissed(boolean dismissed) {
        putBoolean("oops_dismissed", dismissed);
    }

    public int getNotificationMode() {
        return getInt("notification_mode", 0);
    }

    /** Data API order of comments: "relevance" or "time". */
    public String getCommentOrder() {
        // Whatever is stored is returned as is. The default "relevance" applies only while the key
        // is absent.
        return getString("comment_order", "relevance");
    }

    public String getDeveloperId() {
        return getString("developer_id", "Floating+Video+Player");
    }

    /** Startup interstitial provider: 0 StartApp, 1 Facebook, 2 AdMob. */
    public int getInterstitialType() {
        return getInt("interstitial_type", 0);
    }

    /** Back-from-player interstitial provider: 0 StartApp, 1 Facebook, 2 AdMob. */
    public int getFloatingAdType() {
        // Each ad getter has its own default, so the three interstitial slots start on different
        // providers: 0, 1 and 2.
        return getInt("floating_ad_type", 1);
    }

    /** Country-view interstitial provider: 0 StartApp, 1 Facebook, 2 AdMob. */
    public int getAdType() {
        return getInt("ad_type", 2);
    }

    /** Banner provider: 1 Facebook, 2 AdMob. */
    public int getBannerAdType() {
        return getInt("banner_ad_type", 2);
    }

    public int getAdCounter() {
        return getInt("ad_counter", 0);
    }

    public void setAdCounter(int counter) {
        putInt("ad_counter", counter);
    }

    public int getBackPlayerAdsState() {
        return getInt("back_player_ads", 0);
    }

    public void setBackPlayerAdsState(int state) {
        putInt("back_player_ads", state);
    }

    public String getFacebookInterstitialId() {
        return getString("fb_interstitial_id", "000000000000000_000000000000000");
    }

    public String getFacebookBannerId() {
        return getString("fb_banner_id", "000000000000000_000000000000001");
    }
}
