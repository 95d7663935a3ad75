// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location).
// The real fused location provider needs the Play services app and GPS. This keeps one last
// known location in memory (null by default, set with FusedLocationApi.setMockLocation) and
// posts each one set to the main looper for the listeners whose client is connected.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private volatile Location lastLocation;
        private final Map<LocationListener, GoogleApiClient> listeners = new LinkedHashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return lastLocation == null ? null : new Location(lastLocation);
        }

        @Override
        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            listeners.put(listener, client);
        }

        @Override
        public synchronized void setMockLocation(GoogleApiClient client, Location location) {
            lastLocation = location == null ? null : new Location(location);
            if (location == null) {
                return;
            }
            for (Iterator<Map.Entry<LocationListener, GoogleApiClient>> it = listeners.entrySet().iterator(); it.hasNext(); ) {
                final Map.Entry<LocationListener, GoogleApiClient> entry = it.next();
                if (!entry.getValue().isConnected()) {
                    // A disconnected client's updates are gone; onConnected asks again.
                    it.remove();
                    continue;
                }
                final Location fix = new Location(location);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (entry.getValue().isConnected()) {
                            entry.getKey().onLocationChanged(fix);
                        }
                    }
                });
            }
        }
    };

    private LocationServices() {
    }
}
