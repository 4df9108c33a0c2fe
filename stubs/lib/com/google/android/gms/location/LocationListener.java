package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' fused LocationListener (play-services-location), whose
 * provider needs the Play services app, a host these machines lack. FusedLocationProviderApi
 * calls it with the platform LocationManager's fixes.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
