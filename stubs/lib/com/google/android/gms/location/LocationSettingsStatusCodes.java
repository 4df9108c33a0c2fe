package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationSettingsStatusCodes (play-services-location), which
 * needs the Play services app, a host these machines lack. Same values as the real codes.
 */
public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
