// Stand-in for Google Play services' com.google.android.gms.location.SettingsApi: the settings are
// met when the device's provider of each request is enabled.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult checkLocationSettings(GoogleApiClient client, LocationSettingsRequest settingsRequest) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = true;
        for (LocationRequest request : settingsRequest.requests) enabled &= manager.isProviderEnabled(request.getProvider());
        // Only these two codes come back; the library can also answer SETTINGS_CHANGE_UNAVAILABLE.
        int code = enabled ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
        return new PendingResult(new LocationSettingsResult(new Status(code)));
    }
}
