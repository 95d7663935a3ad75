/*
 * Keeps a cached device location for its host activity using Google Play services' fused location
 * provider. onCreate builds the API client and a balanced-power update request, onStart connects
 * and onStop disconnects. Once connected, onConnected seeds the cache from the last known fix and
 * subscribes to updates, which onLocationChanged writes into the same field. getCurrentLocation
 * returns that cache, querying the last known fix only when it is still empty. Connection or
 * availability problems are shown as Play services error dialogs, or handed to a resolution
 * activity when one exists.
 */
package com.daltara.app.ui.photo.location;

import android.app.Dialog;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.daltara.app.ui.common.CustomDialogFragment;
import com.daltara.app.utils.AppLog;

public class LocationFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final String TAG = "a";
    private GoogleApiClient apiClient;
    private Location location;
    private LocationRequest locationRequest;

    /**
     * Shows nothing when Play services has no dialog for the error code; otherwise the dialog is
     * wrapped in CustomDialogFragment so the fragment manager shows it.
     */
    private void showErrorDialog(int errorCode) {
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), 0);
        if (errorDialog != null) {
            CustomDialogFragment customDialogFragment = new CustomDialogFragment();
            customDialogFragment.setDialog(errorDialog);
            customDialogFragment.show(getFragmentManager(), TAG);
        }
    }

    /**
     * Returns true only for SUCCESS; any other code also shows an error dialog, so each failing
     * call pops one up.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        showErrorDialog(resultCode);
        return false;
    }

    public Location getCurrentLocation() {
        // A cached fix, from onConnected or an update, is returned as it is; the provider is
        // queried only while the cache is null.
        if (checkPlayServices() && this.location == null) {
            this.location = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
        }
        AppLog.info(TAG, this.location != null ? this.location.toString() : "Fail current location");
        return this.location;
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces the cache, so getCurrentLocation returns the newest fix received.
        this.location = location;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Seeds the cache as soon as the client connects, then keeps it fresh through
        // onLocationChanged. The first result can be null.
        this.location = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
        LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // With a resolution, the resolution flow starts with request code 0 and the method returns
        // whether or not it could be launched; only errors without one get a dialog.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), 0);
                return;
            } catch (IntentSender.SendIntentException e) {
                AppLog.debug(TAG, e.getMessage());
                return;
            }
        }
        showErrorDialog(connectionResult.getErrorCode());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.apiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        this.locationRequest = LocationRequest.create();
        // Worked numbers: updates every 300000 ms (5 minutes), but arriving no faster than every
        // 1000 ms (1 second) if other clients trigger fixes.
        this.locationRequest.setInterval(300000L);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        this.locationRequest.setFastestInterval(1000L);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties location updates to the visible
        // lifetime of the fragment.
        this.apiClient.connect();
    }

    @Override
    public void onStop() {
        this.apiClient.disconnect();
        super.onStop();
    }
}
