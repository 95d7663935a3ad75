/*
 * Sends info messages to the Crashlytics log at INFO level, while debug messages are dropped.
 */
package com.daltara.app.utils;

import android.util.Log;

public class AppLog {
    public static void info(String tag, String message) {
        com.crashlytics.android.Crashlytics.log(Log.INFO, tag, message);
    }

    // Debug messages are not logged
    public static void debug(String tag, String message) {
    }
}
