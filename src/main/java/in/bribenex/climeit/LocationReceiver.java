/*
 * Reacts to the location_updated broadcast by asking the fragment to start a new forecast request
 * for the saved location.
 */
package in.bribenex.climeit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocationReceiver extends BroadcastReceiver {
    final ForecastFragment forecast;

    LocationReceiver(ForecastFragment forecastFragment) {
        forecast = forecastFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

            forecast.loadSavedLocationForecast();
    }
}
