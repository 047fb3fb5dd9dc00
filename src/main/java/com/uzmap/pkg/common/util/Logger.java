/*
 * Sends debug-level lines to the Android log, always under the tag "uzmap".
 */
package com.uzmap.pkg.common.util;

import android.util.Log;

/**
 * The runtime's log, under one tag.
 */
public final class Logger {

    private static final String TAG = "uzmap";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg, Object obj) {
        Log.d(TAG, msg + ": " + obj);
    }
}
