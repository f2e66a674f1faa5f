/*
 * Reacts to a location-settings check. When the result says the user can fix the settings, it asks
 * the platform to show the resolution dialog over the panel; every other status is ignored.
 */
package in.bribenex.climeit;

import android.content.IntentSender;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

class LocationSettingsResultCallback implements ResultCallback {

    final WeatherPanel panel;

    LocationSettingsResultCallback(WeatherPanel panel){

        this.panel = panel;
    }

    @Override
    public void onResult(Result locationSettings) {

        // Any Result other than a LocationSettingsResult throws ClassCastException here.
        handleSettingsResult((LocationSettingsResult) locationSettings);
    }

    public void handleSettingsResult(LocationSettingsResult locationSettingsResult){

        final Status status = locationSettingsResult.getStatus();

        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                try {
                    // Show the resolution dialog with request code 100.

                    status.startResolutionForResult(panel, 100);

                } catch (IntentSender.SendIntentException e) {

                    // If the dialog cannot be launched, the error is only printed and no retry
                    // follows.
                    e.printStackTrace();
                }
                break;

            // Every other status, success included, is left alone.
            default:
                break;
        }
    }
}
