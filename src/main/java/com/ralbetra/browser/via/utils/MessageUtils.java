package com.ralbetra.browser.via.utils;

import android.app.Activity;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MessageUtils {

    private MessageUtils() {
    }

    /** Shows the text briefly over the activity. */
    public static void showMessage(Activity activity, CharSequence text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /** Formats the time as "yyyy-MM-dd", or "yyyy-MM-dd HH:mm:ss" with withTime, in local time. */
    public static String formatTimestamp(long millis, boolean withTime) {
        return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
