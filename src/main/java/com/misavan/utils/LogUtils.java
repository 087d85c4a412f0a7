package com.misavan.utils;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log under one tag.
 */
public class LogUtils {

    /**
     * All of the app's lines share this tag, so logcat can filter on it.
     */
    private static final String TAG = "misavan";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
