/*
 * Each fused listener maps to one platform listener in mListeners so removeLocationUpdates can
 * find it; both update calls report SUCCESS even when no provider was registered.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;

/**
 * Stand-in for Google Play services' FusedLocationProviderApi (play-services-location). The real
 * fused provider runs in the Play services app, a host these machines lack; this one takes its
 * fixes from the platform LocationManager (GPS and network providers) and hands them to the
 * listener on the main thread.
 */
public class FusedLocationProviderApi {
    private final HashMap<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    // The newest last known fix of the GPS and network providers, or null.
    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        LocationManager lm = getLocationManager(client);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!lm.getAllProviders().contains(provider)) continue;
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime()))
                best = l;
        }
        return best;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        checkConnected(client);
        LocationManager lm = getLocationManager(client);
        // A new request for the same listener replaces its old one.
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (mListeners) {
            mListeners.put(listener, platformListener);
        }
        // Only high accuracy adds GPS; any priority adds network if present, with the interval as
        // minimum time, no distance limit and no fastest interval, unlike the fused provider,
        // which picks its own sources.
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER))
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, platformListener, Looper.getMainLooper());
        if (lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0, platformListener, Looper.getMainLooper());
        return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        android.location.LocationListener platformListener;
        synchronized (mListeners) {
            platformListener = mListeners.remove(listener);
        }
        if (platformListener != null)
            getLocationManager(client).removeUpdates(platformListener);
        return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
