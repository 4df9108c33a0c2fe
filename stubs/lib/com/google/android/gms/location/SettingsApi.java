package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' SettingsApi (play-services-location). The real check runs in
 * the Play services app, a host these machines lack; this one answers from LocationManager: a high
 * accuracy request needs the GPS provider, any other the network provider. A needed provider that
 * is off gives RESOLUTION_REQUIRED, resolved by the system's location settings screen; one that
 * the device lacks gives SETTINGS_CHANGE_UNAVAILABLE.
 */
public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager lm = FusedLocationProviderApi.getLocationManager(client);
        boolean gpsPresent = lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        boolean networkPresent = lm != null && lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
        boolean gpsUsable = gpsPresent && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkUsable = networkPresent && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean needGps = false, needNetwork = false;
        for (LocationRequest r : request.mRequests) {
            if (r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) needGps = true;
            else needNetwork = true;
        }

        Status status;
        if ((needGps && !gpsPresent) || (needNetwork && !networkPresent)) {
            status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
        } else if ((needGps && !gpsUsable) || (needNetwork && !networkUsable)) {
            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            PendingIntent resolution = PendingIntent.getActivity(client.getContext(), 0, settings, PendingIntent.FLAG_IMMUTABLE);
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", resolution);
        } else {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        }
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status,
                new LocationSettingsStates(gpsUsable, networkUsable, gpsPresent, networkPresent)));
    }
}
