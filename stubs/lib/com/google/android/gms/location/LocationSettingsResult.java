package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' LocationSettingsResult (play-services-location), which needs
 * the Play services app, a host these machines lack.
 */
public final class LocationSettingsResult {
    private final Status mStatus;
    private final LocationSettingsStates mStates;

    public LocationSettingsResult(Status status, LocationSettingsStates states) {
        mStatus = status;
        mStates = states;
    }

    public Status getStatus() {
        return mStatus;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return mStates;
    }
}
