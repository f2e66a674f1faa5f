// Stand-in for Google Play services' com.google.android.gms.location.LocationServices: its fix and
// settings entry points.
package com.google.android.gms.location;

public final class LocationServices {
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
