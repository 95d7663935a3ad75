// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location).
// The real fused location provider needs the Play services app and GPS. This keeps one last
// known location in memory (null by default, set with FusedLocationApi.setMockLocation).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private volatile Location lastLocation;

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return lastLocation == null ? null : new Location(lastLocation);
        }

        @Override
        public void setMockLocation(GoogleApiClient client, Location location) {
            lastLocation = location == null ? null : new Location(location);
        }
    };

    private LocationServices() {
    }
}
