// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest: the
// requests whose providers the settings check looks at.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
    final List<LocationRequest> requests = new ArrayList<>();

    /** Stand-in for LocationSettingsRequest.Builder. */
    public static class Builder {
        private final LocationSettingsRequest settingsRequest = new LocationSettingsRequest();

        public Builder addLocationRequest(LocationRequest request) {
            settingsRequest.requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return settingsRequest;
        }
    }
}
