// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services
// location). The real provider needs the Play services app and GPS. Here the last location is
// whatever was last handed in with setMockLocation (null until then); a test or a run sets it,
// and it goes to the listeners of connected clients, as a new fix does. The real
// requestLocationUpdates and setMockLocation return a PendingResult<Status>; the stand-in's
// return nothing.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    /** The last known location, or null when none is known. */
    Location getLastLocation(GoogleApiClient client);

    /** Hands each later location to the listener while the client is connected. */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    /** Makes location the last known location. */
    void setMockLocation(GoogleApiClient client, Location location);
}
