/*
 * Static wrappers over android.util.Log at info level. The one-argument form uses the fixed tag,
 * and the two-argument form lets the caller pick the tag.
 */
package com.cydator.log;

import android.util.Log;

/** The game helper's log. */
public final class Logger {
    private static final String TAG = "GameHelper";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
