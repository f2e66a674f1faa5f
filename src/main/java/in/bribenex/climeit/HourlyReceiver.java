/*
 * Records that the hourly forecast broadcast arrived on the shared ForecastFragment, mirroring
 * DailyReceiver with the two flags swapped.
 */
package in.bribenex.climeit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class HourlyReceiver extends BroadcastReceiver {
    final ForecastFragment forecast;

    HourlyReceiver(ForecastFragment forecastFragment) {
        forecast = forecastFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        forecast.hourlyReceived = true;
        // Whichever of the two broadcasts comes second stops the spinner and redraws, so the
        // screen waits for both updates.
        if(forecast.dailyReceived){
            forecast.swipeRefresh.setRefreshing(false);
            forecast.showForecasts();
            Log.d("ForecastFragment", "Hourly Received : " + forecast.hourlyReceived + " Daily Received" +
            forecast.dailyReceived);
        }

    }
}
