/*
 * Connection here succeeds whenever the context has a location service, with no Play services
 * binding, and onConnectionSuspended is never called, unlike the real client, which calls it when
 * its service connection drops.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services' GoogleApiClient (play-services-base). The real client binds
 * to the Play services app, a host these machines lack; this one connects to the platform's
 * location service (LocationManager), which the location APIs here use. Like the real one, connect()
 * returns at once and reports onConnected, or onConnectionFailed when the device has no location
 * service, on the main thread.
 */
public class GoogleApiClient {
    private final Context mContext;
    private final ArrayList<ConnectionCallbacks> mConnectionCallbacks;
    private final ArrayList<OnConnectionFailedListener> mFailedListeners;
    private boolean mConnected;

    GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mConnected) return;
                if (mContext.getSystemService(Context.LOCATION_SERVICE) == null) {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
                    for (OnConnectionFailedListener listener : mFailedListeners)
                        listener.onConnectionFailed(result);
                    return;
                }
                mConnected = true;
                for (ConnectionCallbacks callbacks : mConnectionCallbacks)
                    callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final ArrayList<Api<?>> mApis = new ArrayList<Api<?>>();
        private final ArrayList<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final ArrayList<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The API token is only counted for the check in build(); unlike the real client, it
         * selects nothing.
         */
        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            mApis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            mConnectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (mApis.isEmpty())
                throw new IllegalArgumentException("must call addApi() to add at least one API");
            return new GoogleApiClient(this);
        }
    }
}
