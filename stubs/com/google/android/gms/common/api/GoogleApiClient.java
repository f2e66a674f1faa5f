// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient, written
// from its callers: connecting succeeds at once (on the main thread), and disconnecting drops the
// location updates asked through the client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    /** Stand-in for GoogleApiClient.ConnectionCallbacks. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    /** Stand-in for GoogleApiClient.Builder. */
    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * No API is required here, unlike the real Builder, whose build throws when addApi was
         * never called.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    /** Stand-in only: the device updates asked through this client, by the caller's listener. */
    public final Map<Object, android.location.LocationListener> locationUpdates = new HashMap<>();
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        handler.post(() -> {
            connected = true;
            // No connection failure is ever reported here, unlike the real client.
            if (callbacks != null) callbacks.onConnected(null);
        });
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        connected = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (android.location.LocationListener listener : locationUpdates.values()) manager.removeUpdates(listener);
        locationUpdates.clear();
    }
}
