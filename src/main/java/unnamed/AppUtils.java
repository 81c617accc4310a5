/*
 * Groups static helpers used across screens, plus one piece of shared state, rateStore, which
 * initialize() must set before hasRated or promptRate can read or record a rating. Base addresses
 * come from JVM system properties, with built-in defaults. The keyword, date and count helpers
 * turn raw values into request or display text. Playback is started by broadcast: openVideo sends
 * the cleaned queue and position, then a second action broadcast.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.WindowManager;
import android.widget.EditText;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.PlaylistObject;
import com.zalbevex.tubevideo.model.VideoObject;
import com.zalbevex.tubevideo.ui.VideoByPlaylistIdActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: outside addresses, the play call, the rate prompt, intents, assets and small
 * formatting.
 */
public class AppUtils {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Null until initialize runs. The rating methods check for null and then neither read nor
     * store anything.
     */
    private static SharedPreferences rateStore;

    /** The app's backend: setting tubevideo.backend.url. */
    public static String getUrl(String path) {
        // The system property can replace the base address at run time. path is appended
        // unchanged, so a leading slash would double the default's trailing one.
        return System.getProperty("tubevideo.backend.url", "https://api.tubevideo.app/") + path;
    }

    /** YouTube's web pages: setting tubevideo.youtube.url. */
    public static String getYoutubeUrl(String path) {
        return System.getProperty("tubevideo.youtube.url", "https://www.youtube.com/") + path;
    }

    /** The page address of a channel reference such as "user/NAME" or "channel/ID". */
    public static String buildRequestUrl(String path) {
        return getYoutubeUrl(path);
    }

    /** The Data API query part that selects a channel's playlists. */
    public static String buildChannelQuery(String channelId) {
        // The ID is URL-encoded so characters such as & or + cannot break the query.
        return "channelId=" + encode(channelId);
    }

    /** The uploads playlist of a channel: "UC…" becomes "UU…". */
    public static String toUploadsPlaylistId(String channelId) {
        if (channelId != null && channelId.startsWith("UC")) {
            // Only the two-letter prefix changes, so "UCabc" becomes "UUabc". Null and IDs with
            // any other prefix come back unchanged.
            return "UU" + channelId.substring(2);
        }
        return channelId;
    }

    private static String tidyKeyword(String keyword) {
        // Null becomes "", and runs of whitespace shrink to one space, so "  a   b " becomes "a
        // b".
        return keyword == null ? "" : keyword.trim().replaceAll("\\s+", " ");
    }

    /** A playlist search keyword for the backend, marked ", playlist" unless already marked. */
    public static String toPlaylistKeyword(String keyword) {
        String text = tidyKeyword(keyword);
        // A keyword already marked as a channel is kept, so
        // toPlaylistKeyword(toChannelKeyword("x")) stays "x, channel", while "x" becomes "x,
        // playlist".
        return text.endsWith(", channel") ? text : text + ", playlist";
    }

    /** A channel search keyword, marked ", channel". */
    public static String toChannelKeyword(String keyword) {
        return tidyKeyword(keyword) + ", channel";
    }

    public static String encode(String text) {
        try {
            // Java guarantees UTF-8 support, so the catch is never reached in practice. Spaces
            // become "+".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Hands a list and the tapped position to the player service. The list's loading row (null,
     * always last) stays behind.
     */
    public static void openVideo(Context context, ArrayList<VideoObject> videos, int position) {
        // Working on a copy leaves the caller's list, footer included, untouched. removeAll with a
        // singleton null drops every null entry.
        ArrayList<VideoObject> queue = new ArrayList<>(videos);
        queue.removeAll(Collections.singleton(null));
        Intent play = new Intent("action.videotube.playings.ACTION_ITEM_LISTVIEW_CLICKED");
        play.putParcelableArrayListExtra("videoLists", queue);
        play.putExtra("videoPosition", position);
        context.sendBroadcast(play);
        // Sent after the play request and carries no extras.
        context.sendBroadcast(new Intent("action.videotube.playings.INTENT_HIDDEN_ADS_WHEN_PLAYING"));
    }

    public static void openPlaylist(Activity activity, PlaylistObject playlist) {
        Intent intent = new Intent(activity, VideoByPlaylistIdActivity.class);
        intent.putExtra("playlistObject", playlist);
        activity.startActivity(intent);
    }

    public static void initialize(Activity activity) {
        // Uses the application context so the store outlives the activity. Call it before any
        // rating check or prompt.
        rateStore = activity.getApplicationContext().getSharedPreferences("rate", Context.MODE_PRIVATE);
    }

    public static boolean hasRated(Activity activity) {
        // Reports false when initialize has not run, so the prompt can appear again.
        return rateStore != null && rateStore.getBoolean("rated", false);
    }

    /** Asks for a rating; "Rate" opens the store page and ends the prompts. */
    public static void promptRate(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy " + activity.getString(R.string.app_name) + ", please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (rateStore != null) {
                            // The flag is written before opening the store, so the prompts stop
                            // even when no app can show the page.
                            rateStore.edit().putBoolean("rated", true).apply();
                        }
                        openUrl(activity, STORE_URL + activity.getPackageName());
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void shareLink(Activity activity, String link) {
        share(activity, link);
    }

    public static void shareVideo(Context context, VideoObject video) {
        share(context, video.getTitle() + " https://www.youtube.com/watch?v=" + video.getVideoId());
    }

    private static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, "Share");
        // NEW_TASK lets a context that is not an activity, such as a service, start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void sendFeedback(Activity activity) {
        // ACTION_SENDTO with a mailto: address limits the handlers to email apps.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        mail.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + activity.getString(R.string.app_name));
        try {
            activity.startActivity(mail);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static boolean isAutoRotateEnabled(Context context) {
        // 1 means rotation follows the sensor. A missing setting reads as 0, meaning off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's dimen by name. An id of 0 means it does not exist, and the
        // height is reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The height of a 16:9 video of the given width. */
    public static int getVideoHeight(int width) {
        // Integer division rounds down, so width 1080 gives 607 instead of 607.5.
        return width * 9 / 16;
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout. Both large and xlarge count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The window type of views and dialogs a service shows over other apps. */
    @SuppressWarnings("deprecation")
    public static int overlayWindowType() {
        // From API 26 on, overlays must use TYPE_APPLICATION_OVERLAY. TYPE_PHONE serves the older
        // releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Registers receiver for this app's own broadcasts (and the system's): on API 33 and above as
     * not exported (Context.RECEIVER_NOT_EXPORTED), so other apps' broadcasts do not reach it.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Checked in the theme's accent colour, unchecked grey. */
    public static ColorStateList colorStateList(Context context) {
        int accent = new AppPreferences(context).getThemeColors().getAccentColor();
        // The empty state set matches every state, so it must come after the checked entry. The
        // first matching entry decides the colour.
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{accent, 0xFF9E9E9E});
    }

    public static void tintEditText(EditText editText, int color) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color));
        editText.setHighlightColor(color);
    }

    /** A rounded title background with an outline in the theme colour. */
    public static Drawable createTitleBackground(int backgroundColor, int outlineColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        // The corner radius and stroke width are raw pixels, not dp, so they look smaller on dense
        // screens.
        drawable.setCornerRadius(12f);
        drawable.setStroke(3, outlineColor);
        return drawable;
    }

    /** A Data API date such as 2024-05-01T10:00:00Z as "3 days ago"; other text unchanged. */
    public static String formatDate(String date) {
        // Text shorter than yyyy-MM-dd, including null, is returned as given.
        if (date == null || date.length() < 10) {
            return date;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Parsed in UTC because the API times end in Z. Only the date part is read, so the time of
        // day is dropped.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date published;
        try {
            published = format.parse(date.substring(0, 10));
        } catch (ParseException e) {
            return date;
        }
        // Whole days, rounded down, since midnight UTC of that date. Months count as 30 days and
        // years as 365, so 45 days gives "1 month ago" and 400 days gives "1 year ago".
        long days = (System.currentTimeMillis() - published.getTime()) / DateUtils.DAY_IN_MILLIS;
        // A date in the future gives a negative count and also lands here.
        if (days < 1) {
            return "today";
        } else if (days < 30) {
            return days + (days == 1 ? " day ago" : " days ago");
        } else if (days < 365) {
            long months = days / 30;
            return months + (months == 1 ? " month ago" : " months ago");
        }
        long years = days / 365;
        return years + (years == 1 ? " year ago" : " years ago");
    }

    public static String formatViews(long views) {
        return CountFormatter.format(views);
    }

    public static String readAsset(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Reads the asset in 8 KB chunks until end of stream, then decodes the whole of it as
            // UTF-8.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure returns "", so callers cannot tell a missing asset from an empty
            // one.
            return "";
        }
    }
}
