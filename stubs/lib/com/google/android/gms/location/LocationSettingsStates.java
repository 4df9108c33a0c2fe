package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationSettingsStates (play-services-location), which needs
 * the Play services app, a host these machines lack: which location providers the device has and
 * which are switched on, as LocationManager reports them.
 */
public final class LocationSettingsStates {
    private final boolean mGpsUsable, mNetworkLocationUsable, mGpsPresent, mNetworkLocationPresent;

    public LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable, boolean gpsPresent, boolean networkLocationPresent) {
        mGpsUsable = gpsUsable;
        mNetworkLocationUsable = networkLocationUsable;
        mGpsPresent = gpsPresent;
        mNetworkLocationPresent = networkLocationPresent;
    }
}
