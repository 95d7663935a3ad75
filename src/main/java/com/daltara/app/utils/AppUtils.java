/*
 * Stateless helpers for the UI layer: relative time strings, a support email with device details
 * and a logcat attachment, network and Play Services checks, the app version, and a link to the
 * market page. The support email builds on getAppVersion, HashUtils and the stored account, and
 * timeAgo builds on formatTimeAgo.
 */
package com.daltara.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.ourcartapp.R;
import com.daltara.app.model.json.account.Account;
import com.google.android.gms.common.ConnectionResult;

import il.co.taldatro.infrastructure.camera.Storage;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

public final class AppUtils {
    private static final String TAG = "AppUtils";

    public static String timeAgo(long lastUpdated) {
        // The result is the phrase from formatTimeAgo followed by " ago", for example "about an
        // hour ago".
        return org.apache.commons.lang3.StringUtils.join(new String[]{formatTimeAgo(System.currentTimeMillis() - lastUpdated), " ago"});
    }

    public static void sendSupportEmail(Context context, int subject) {
        File logFile = new File(Storage.getDirectory(context), "logcat.txt");
        try {
            // Dumps the current logcat buffer into the file, which is then attached to the email;
            // if the command fails, the email is still sent.
            Runtime.getRuntime().exec("logcat -d -f " + logFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Account account = PreferenceHelper.getInstance(context).getObject(R.string.pref_account, Account.class);
        String model = Build.MODEL;
        String appVersion = getAppVersion(context);
        // The Android ID is sent as a SHA-512 Base64 hash rather than as the raw value.
        String androidId = HashUtils.sha512Base64(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // The string resource takes its arguments in this order: email, app version, model,
        // account ID and hashed Android ID.
        String emailBody = context.getString(R.string.contact_email_body, account.getEmail(), appVersion, model, account.getAccountId(), androidId);

        // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", context.getString(R.string.support_mail), null));
        String subjectText = context.getString(subject);
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Roaming connections count as unavailable, so this returns false while roaming even when
        // connected.
        return activeNetworkInfo != null &&
                activeNetworkInfo.isConnected() &&
                !activeNetworkInfo.isRoaming();
    }

    /**
     * Check that Google Play Services is available. If it isn't and the error
     * can be resolved by the user, the resolution dialog is shown.
     */
    public static boolean checkPlayServices(android.support.v4.app.FragmentActivity activity) {
        com.google.android.gms.common.GoogleApiAvailability googleAPI = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS returns false; the dialog is shown only for errors the
        // user can resolve.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 1111).show();
            }
            return false;
        }
        return true;
    }

    private static String formatTimeAgo(long timeAgo) {
        // Integer division drops the milliseconds before the units are derived. For example,
        // 100000 ms gives 100 seconds and 1.67 minutes, which falls into the minutes branch and
        // rounds to "2 minutes".
        double seconds = timeAgo / 1000;
        double minutes = seconds / 60;
        double hours = minutes / 60;
        double days = hours / 24;
        double years = days / 365;

        // Each threshold is tested in order, so only the first matching branch is used; 45 to 89
        // seconds reads "about a minute" and 24 to 47 hours reads "a day".
        if (seconds < 45) {
            return "less than a minute";
        } else if (seconds < 90) {
            return "about a minute";
        } else if (minutes < 45) {
            return MessageFormat.format("{0} minutes", Math.round(minutes));
        } else if (minutes < 90) {
            return "about an hour";
        } else if (hours < 24) {
            return MessageFormat.format("{0} hours", Math.round(hours));
        } else if (hours < 48) {
            return "a day";
        } else if (days < 30) {
            return MessageFormat.format("{0} days", Math.floor(days));
        } else if (days < 60) {
            return "about a month";
        } else if (days < 365) {
            // Months are counted as 30 days, so 95 days gives floor(3.17), which is 3 months.
            return MessageFormat.format("{0} months", Math.floor(days / 30));
        } else if (years < 2) {
            return "about a year";
        } else {
            return MessageFormat.format("{0} years", Math.floor(years));
        }
    }

    /**
     * Retrieve the app version from the package manager.
     */
    public static String getAppVersion(Context context) {
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.debug(TAG, e.getMessage());
            // If the package cannot be found, the version is reported as "0".
            appVersion = "0";
        }
        return appVersion;
    }

    /**
     * Open an email to support with the default subject. The body holds the
     * account, app version and device details, and the logcat file is attached.
     *
     * @param context This context used to send the email.
     */
    public static void contactSupport(Context context) {
        sendSupportEmail(context, R.string.contact_us_default_subject);
    }

    /**
     * Open the app's page in the market app. If no market app is available
     * a toast is shown.
     */
    public static void openPlayStore(Context context) {
        Uri marketUri = Uri.parse("market://details?id=com.ourcartapp");
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app",
                    Toast.LENGTH_LONG).show();
        }
    }
}
