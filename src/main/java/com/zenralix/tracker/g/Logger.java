/*
 * Tracker diagnostics go to Logcat at debug level under the tag "Tracker".
 */
package com.zenralix.tracker.g;

import android.util.Log;

public final class Logger {
    public static void log(String message) {
        Log.d("Tracker", message);
    }
}
