/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.logger.Logger: only the members this app's code calls. */
package com.zendesk.logger;

import android.util.Log;

import java.util.Locale;

public class Logger {

    public static void d(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void w(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(Locale.US, message, args);
    }
}
