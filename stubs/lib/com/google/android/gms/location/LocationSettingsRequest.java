package com.google.android.gms.location;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services' LocationSettingsRequest (play-services-location), which
 * needs the Play services app, a host these machines lack: the location requests whose providers
 * SettingsApi checks.
 */
public final class LocationSettingsRequest {
    final ArrayList<LocationRequest> mRequests;
    final boolean mAlwaysShow;

    LocationSettingsRequest(ArrayList<LocationRequest> requests, boolean alwaysShow) {
        mRequests = requests;
        mAlwaysShow = alwaysShow;
    }

    public static final class Builder {
        private final ArrayList<LocationRequest> mRequests = new ArrayList<LocationRequest>();
        private boolean mAlwaysShow;

        public Builder addLocationRequest(LocationRequest request) {
            mRequests.add(request);
            return this;
        }

        // The stand-in's resolution is the system's location settings screen, which always shows.
        public Builder setAlwaysShow(boolean show) {
            mAlwaysShow = show;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<LocationRequest>(mRequests), mAlwaysShow);
        }
    }
}
