/*
 * Wraps Google Play services fused location so position fixes reach a LocationCallback and the
 * shared CommonDataArea fields. The constructor builds the API client and the request and, given
 * an activity, checks the device location settings, but it does not connect; getNewLocation
 * connects, and onConnected then passes on the last known fix and starts periodic updates. Every
 * fix goes through handleLocationChange. That method saves the fix to shared preferences when
 * nothing is saved yet or the device has moved at least 10 km, publishes the fix, and on the tenth
 * fix switches to a slow low power request. disconnect stops updates, and
 * restorePersistentLocation reloads the saved point.
 */
package com.bratedex.reflexwav;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.Utility;

import java.util.List;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = "LocationProvider";
    private static final boolean DEBUG = false;

    // Request code passed to Google Play services when resolving a connection failure
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Keys in the default shared preferences; renaming them would orphan values saved by earlier
     * runs of the app.
     */
    private static final String LOC_UPDATED_ONCE = "WAV_LOC_UPDADED_ONCE";
    private static final String LOC_UPDATED_ONCE_LAT = "WAV_LOC_UPDADED_ONCE_LAT";
    private static final String LOC_UPDATED_ONCE_LONG = "WAV_LOC_UPDADED_ONCE_LONG";
    /**
     * Request code handed to the settings resolution dialog; it is public so the hosting activity
     * can match it in onActivityResult.
     */
    public static final int REQUEST_CHECK_SETTINGS = 0x1;
    /**
     * Set once by setLowEnergyMode and never cleared, so the slow request stays for the life of
     * this instance.
     */
    private boolean mLowPowerMode = false;
    /**
     * Gate for handleLocationChange. It is true from construction and after getNewLocation, and
     * false only after disconnect has actually disconnected, so fixes that arrive later are
     * dropped.
     */
    private boolean mLocConnected;
    /**
     * May be null; then no settings check runs and connection failures are only logged.
     */
    final Activity mActivity;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private Context mContext;
    private LocationCallback mLocationCallback;
    /**
     * Number of fixes handled since the last getNewLocation; it drives the switch to low power
     * mode.
     */
    private int mLocCount;
    /**
     * True once the settings check reported that the user's resolution dialog was needed.
     */
    private boolean mLocEnabledByClass;
    /**
     * Last location written to or read from preferences, used as the reference point for the 10 km
     * rule.
     */
    private Location mSavedLocation;


    /**
     * updateInterval is in milliseconds and is used for both the normal and the fastest interval.
     * The client is only built here; call getNewLocation to start receiving fixes.
     */
    public LocationProvider(Context context,Activity actiivty, LocationCallback callback, int updateInterval) {

        mActivity = actiivty;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mLocationRequest = LocationRequest.create()
                // Use high accuracy
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                 .setInterval(updateInterval)
                .setFastestInterval(updateInterval);

        mContext = context;
        mLocationCallback = callback;
        mLocCount = 0;
        mLocConnected = true;

       LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // Always show the settings dialog when location is disabled
        builder.setAlwaysShow(true);
        // The settings check runs only when an activity exists, because the resolution dialog has
        // to be started from one.
        if(mActivity != null) {
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    final LocationSettingsStates state = result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can initialize location requests here.
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(mActivity, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            // Recorded whenever resolution was required, after the attempt to show
                            // the dialog.
                            mLocEnabledByClass = true;
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            break;
                    }
                }
            });
        }
    }

    public boolean ismLocEnabledByClass() {
        return mLocEnabledByClass;
    }

    public void setmLocEnabledByClass(boolean mLocEnabledByClass) {
        this.mLocEnabledByClass = mLocEnabledByClass;
    }

    /**
     * Returns the fused provider's last fix when the client is connected and has one. Otherwise it
     * scans every enabled LocationManager provider and keeps the fix with the smallest accuracy
     * radius, e.g. GPS at 5 m beats network at 40 m. Returns null when no provider has a fix or
     * when location permission is missing (SecurityException).
     */
    public Location getMyLastKnownLocation(Context context) {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (loc != null) {
                    Utility.writeLogMonitors("LocationMonitor", "LastLocation from ApiClient.getLastLocation");
                    return loc;
                }
            }
            LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;

            // Pick the most accurate last known location among enabled providers
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null)
                    continue;
                // getAccuracy is a radius in meters, so a smaller value means a more precise fix.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
            if (bestLocation == null)
                Utility.writeLogMonitors("LocationMonitor","LastLocation is null");
            else
                Utility.writeLogMonitors("LocationMonitor", "LastLocation from getLastKnownLocation");

            return bestLocation;
        } catch (SecurityException security) {
            Utility.writeLogException("Security Exp", security);
            return null;
        }
    }

    /**
     * Resets the fix count and reopens the gate; connecting leads to onConnected, which starts
     * updates. A request already switched to low power is not reverted.
     */
    public void getNewLocation() {
        mLocCount = 0;
        mLocConnected = true;
        mGoogleApiClient.connect();
    }

    /**
     * Does nothing when the client is not connected, leaving mLocConnected unchanged. Removal goes
     * through the client, so it happens before the disconnect.
     */
    public void disconnect() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
            mLocConnected = false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Utility.writeLogMonitors("LocationMonitor","Location permission not granted");
                return;
            }
            Utility.writeLogMonitors("LocationMonitor", "Location Connected");
            // Get last known recent location.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation != null) {
                handleLocationChange(lastLocation);
            }

            // Registers this object as the listener using mLocationRequest as currently
            // configured, which may already be the low power version.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Utility.writeLogException("LocationConnected", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Utility.writeLogMonitors("LocationMonitor", "Location Changed");
        handleLocationChange(location);

    }

    /**
     * Failures without a resolution, or without an activity to show it, are only logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Utility.writeLogMonitors("LocationMonitor", "Location Failed");
        if (connectionResult.hasResolution() && mActivity != null) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(mActivity, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores null fixes and anything that arrives after disconnect. The count check comes before
     * the increment, so the fix seen while mLocCount is 9, the tenth one, starts low power mode.
     */
    private void handleLocationChange(Location curLocation) {

            if (curLocation != null && mLocConnected) {

                // Compare against the previously stored location before replacing it
                updatePersistentLocation(curLocation);
                CommonDataArea.curLocation = curLocation;
                CommonDataArea.locationCalled = true;
                mLocationCallback.handleNewLocation(curLocation);
                // check for getting location in low energy mode
                if (mLocCount > 8)
                    setLowEnergyMode();
                mLocCount++;

        }
    }

    // Switch location updates to a slower, low power request
    private void setLowEnergyMode() {
        // Called on every fix after the ninth, so this guard keeps the request from being rebuilt
        // each time.
        if (mLowPowerMode)
            return;
        // 15*60*1000 = 900000 ms; the fastest interval is 3*60*1000 = 180000 ms.
        mLocationRequest.setInterval(15*60*1000);       // 15 min
        mLocationRequest.setFastestInterval(3*60*1000); // 3 min
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        mLowPowerMode = true;
        // The request object is changed in place; the fused provider only sees the change through
        // a new registration.
        requestNewUpdateFrequency();
    }

    /**
     * Uses the same permission rule as onConnected. It removes and then re-adds this listener so
     * the modified mLocationRequest replaces the old registration. Failures are logged, not
     * thrown.
     */
    private void requestNewUpdateFrequency() {
        try {
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Utility.writeLogMonitors("LocationMonitor","Location permission not granted");
                return;
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception ex) {
            Utility.writeLogException("LocationConnect2", ex);
        }
    }

    private void updatePersistentLocation(Location location) {
        // Starting at 10000 means the fix is always written when nothing was saved or restored
        // yet. With a saved point, a move of 9500 m returns early, while a move of 12000 m saves.
        double distance=10000;
        if(CommonDataArea.locationUpdatedOnce && mSavedLocation != null)
            distance = location.distanceTo(mSavedLocation);
        if(distance < 10000) // only update if moved at least 10000 meters
            return;
        Utility.writeLogMonitors("LocationMonitor","Saving location in sharedPref");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        // The flag and mSavedLocation change in memory at once, while apply writes the preferences
        // asynchronously. Coordinates are stored as floats, so they come back less precise than
        // the double values.
        CommonDataArea.locationUpdatedOnce=true;
        mSavedLocation = location;
        editor.putBoolean(LOC_UPDATED_ONCE, true);
        editor.putFloat(LOC_UPDATED_ONCE_LAT,(float)location.getLatitude());
        editor.putFloat(LOC_UPDATED_ONCE_LONG, (float) location.getLongitude());
        editor.apply();
    }

    /**
     * Returns false when nothing was ever saved. Otherwise it replaces CommonDataArea.curLocation
     * with a Location holding only the saved latitude and longitude and makes it the reference
     * point, so the next live fix is saved only if it is at least 10 km away.
     */
    public boolean restorePersistentLocation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        CommonDataArea.locationUpdatedOnce = prefs.getBoolean(LOC_UPDATED_ONCE,false);
        if(!CommonDataArea.locationUpdatedOnce )
            return false;
        Utility.writeLogMonitors("LocationMonitor", "Restoring location from sharedPref");
        double lat = prefs.getFloat(LOC_UPDATED_ONCE_LAT, 0);
        double lng = prefs.getFloat(LOC_UPDATED_ONCE_LONG, 0);
        // Only coordinates are restored; time, accuracy and the other fields keep the Location
        // defaults.
        CommonDataArea.curLocation = new Location("");
        CommonDataArea.curLocation.setLatitude(lat);
        CommonDataArea.curLocation.setLongitude(lng);
        mSavedLocation = CommonDataArea.curLocation;
        return true;
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Receives each accepted fix after preferences and CommonDataArea.curLocation have been
     * updated.
     */
    public interface LocationCallback {
        void handleNewLocation(Location location);
    }

}
