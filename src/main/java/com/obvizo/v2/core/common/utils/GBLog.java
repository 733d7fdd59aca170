package com.obvizo.v2.core.common.utils;

import android.util.Log;

/**
 * The app's log: Android's log, with a null message written as "null"
 */
public class GBLog {

    /** Logcat cuts longer lines */
    private static final int MAX_LINE_LENGTH = 4000;

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /**
     * Logs a long text in pieces that Logcat keeps whole
     */
    public static void bigString(String tag, StringBuilder text) {
        for (int start = 0; start < text.length(); start += MAX_LINE_LENGTH) {
            Log.d(tag, text.substring(start, Math.min(text.length(), start + MAX_LINE_LENGTH)));
        }
    }
}
