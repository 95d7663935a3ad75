// Stand-in for com.google.android.gms.location.LocationListener (Google Play services location).
// The real fused location provider needs the Play services app and GPS; this is its callback.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
