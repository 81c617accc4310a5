package unnamed;

import android.text.format.DateUtils;

import java.util.Locale;

/**
 * Counts, sleep lengths and play times as the screens show them.
 */
public class CountFormatter {

    /** 950, 1.2K, 3.4M, 1.1B. */
    public static String format(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        String text = String.format(Locale.US, "%.1f", value);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }

    /** A sleep length in ms, shown in whole minutes. */
    public static String formatMinutes(int millis) {
        return (millis / DateUtils.MINUTE_IN_MILLIS) + " min";
    }

    /** A play position in ms as mm:ss (the player's texts start at 00:00), or h:mm:ss from one hour on. */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        return seconds >= 3600 ? formatDuration(seconds)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A length in seconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
