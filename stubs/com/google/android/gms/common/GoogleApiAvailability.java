// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services). The
// real library asks the Play services app, which a JVM run does not have; this stand-in reports
// the services as available and can still build the error dialog for a given code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** The stand-in brings its own services, so they are always available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Errors the user can fix: install, update or enable the services. */
    public boolean isUserResolvableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /** A dialog explaining the error, or null for SUCCESS (nothing to show). */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(errorMessage(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    static String errorMessage(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                return "Google Play services are missing.";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "Google Play services need to be updated.";
            case ConnectionResult.SERVICE_DISABLED:
                return "Google Play services are disabled.";
            case ConnectionResult.SERVICE_INVALID:
                return "Google Play services are not installed correctly.";
            case ConnectionResult.NETWORK_ERROR:
                return "A network error occurred.";
            default:
                return "Google Play services error " + errorCode + ".";
        }
    }
}
