// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi: hands
// on to the device's LocationManager, whose provider gives the fixes on the main thread (its last
// known fix first, if any). A listener's new request replaces its earlier one.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * Returns nothing and calls back on the main looper; the library returns a pending status and
     * uses the caller's looper.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener earlier = client.locationUpdates.remove(listener);
        if (earlier != null) manager.removeUpdates(earlier);
        android.location.LocationListener updates = listener::onLocationChanged;
        client.locationUpdates.put(listener, updates);
        manager.requestLocationUpdates(request.getProvider(), request.getInterval(), 0, updates, Looper.getMainLooper());
        Location lastFix = manager.getLastKnownLocation(request.getProvider());
        if (lastFix != null) listener.onLocationChanged(lastFix);
    }
}
