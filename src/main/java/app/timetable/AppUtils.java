package app.timetable;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Analytics events (written to the Android log), report times and bold text.
 */
public class AppUtils {
    private static final String TAG = "Analytics";

    /**
     * Only writes to the log; the context is not used.
     */
    public static void logScreen(Context context, String screenName) {
        Log.i(TAG, "screen_view: " + screenName);
    }

    public static void logSelectContent(Context context, String contentType, String itemId) {
        Log.i(TAG, "select_content: " + contentType + " / " + itemId);
    }

    /**
     * How long before now the server time "then" was, both "yyyy-MM-dd HH:mm:ss": "Just now",
     * then minutes, hours or days ago. A time that cannot be read gives "".
     */
    public static String timeAgo(String now, String then) {
        // A new format on each call, as SimpleDateFormat keeps state between parses; Locale.US
        // keeps the digits readable whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long minutes;
        try {
            // Whole minutes, cut toward zero: 59 seconds apart gives 0, so "Just now", and a
            // "then" later than "now" also lands there. A null string ends in the
            // NullPointerException catch.
            minutes = (format.parse(now).getTime() - format.parse(then).getTime()) / 60000;
        } catch (ParseException | NullPointerException e) {
            return "";
        }
        if (minutes < 1) return "Just now";
        if (minutes < 60) return minutes + (minutes == 1 ? " min ago" : " mins ago");
        // Example: 150 minutes gives 2 hours; 1500 minutes gives 25 hours, shown as 1 day.
        long hours = minutes / 60;
        if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
        long days = hours / 24;
        return days + (days == 1 ? " day ago" : " days ago");
    }

    /**
     * Bolds every character; text must not be null.
     */
    public static SpannableStringBuilder boldText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
