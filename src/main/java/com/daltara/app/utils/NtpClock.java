/*
 * Provides a process-wide clock that is synchronized once with an NTP server. The server comes
 * from app settings and falls back to us.pool.ntp.org. Construction starts a background sync.
 * Until that succeeds, getCurrentTimeMillis returns device time and starts another sync on each
 * call; after that, it adds the elapsed realtime since the sync to the NTP time.
 */
package com.daltara.app.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.model.json.Settings;

public class NtpClock {
    private final String server;
    private final long timeoutMs;
    /**
     * Volatile so that other threads see the flag, and the values written before it, once a sync
     * completes.
     */
    private volatile boolean synced;
    private long ntpTimeMillis;
    private long elapsedAtSync;
    private long halfRoundTrip;
    private static NtpClock instance;

    private NtpClock(String server, long timeout) {
        this.server = server;
        this.timeoutMs = timeout;
        new SyncTask().execute();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and start only one
     * initial sync.
     */
    public synchronized static NtpClock getInstance(Context context) {
        if (instance == null) {
            MyApplication app = ((MyApplication) context.getApplicationContext());
            Settings settings = app.getSettings();
            String server = "us.pool.ntp.org";
            // Any missing or empty part of the settings chain keeps the default server.
            if (settings != null &&
                    settings.getResources() != null &&
                    settings.getResources().getNtpHost() != null &&
                    !settings.getResources().getNtpHost().isEmpty()) {
                server = settings.getResources().getNtpHost();
            }

            long timeout = PreferenceHelper.getInstance(context)
                    .getInt(R.string.key_ntp_timeout, 0);
            // A stored 0, or a missing key, falls back to 15.
            if (timeout == 0) {
                timeout = 15;
            }

            instance = new NtpClock(server, timeout);
        }
        return instance;
    }

    class SyncTask extends AsyncTask<String, Void, Boolean> {
        protected Boolean runSync(String... values) {
            return syncWithServer();
        }

        @Override
        protected Boolean doInBackground(String... values) {
            return runSync(values);
        }
    }

    public boolean syncWithServer() {
        // With no server, the sync fails and the flag stays false.
        if (server == null) {
            return false;
        }

        boolean success = false;
        SntpClient client = new SntpClient();
        if (client.requestTime(server, 30000)) {
            success = true;
            ntpTimeMillis = client.getNtpTime();
            elapsedAtSync = client.getNtpTimeReference();
            halfRoundTrip = client.getRoundTripDelay() / 2;
            // Set last, so a reader that sees it also sees the fields above.
            synced = true;
        }
        return success;
    }

    public long getElapsedSinceSync() {
        if (synced) {
            // The subtraction assumes the SNTP reference was taken on the elapsedRealtime clock,
            // which does not jump when the user changes the wall clock.
            return SystemClock.elapsedRealtime() - elapsedAtSync;
        } else {
            return Long.MAX_VALUE;
        }
    }

    public long getCurrentTimeMillis() {
        if (!synced) {
            // Each call made before a successful sync starts a new background attempt, so calls
            // that repeat before a sync succeeds can start several attempts at once.
            new SyncTask().execute();
            return System.currentTimeMillis();
        } else {
            return ntpTimeMillis + getElapsedSinceSync();
        }
    }
}
