// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics). Crashlytics is not
// served by any registry any more, so this small class keeps the app's calls and writes every
// entry to android.util.Log (tag "Crashlytics" unless the caller gives one); tests read it back
// with Robolectric's ShadowLog.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /** Adds a line to the crash report log. */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** Adds a line to the crash report log and writes it to logcat with the given priority and tag. */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag != null ? tag : TAG, String.valueOf(msg));
    }

    /** Records a non-fatal exception. */
    public static void logException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "logException called with a null Throwable");
            return;
        }
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
