package in.bribenex.climeit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Marks the daily update as done. Whichever of this and HourlyReceiver arrives second stops the
 * spinner and redraws the lists.
 */
class DailyReceiver extends BroadcastReceiver {
    final ForecastFragment forecast;

    DailyReceiver(ForecastFragment forecastFragment) {
        forecast = forecastFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //Daily Update received so set flag dailyReceived to true and check for hourlyReceived
        //If hourly received is already true then stop refreshing and show the forecasts.
        forecast.dailyReceived = true;
        if(forecast.hourlyReceived){
            forecast.swipeRefresh.setRefreshing(false);
            forecast.showForecasts();
            Log.d("ForecastFragment", "Daily Received : " + forecast.dailyReceived + " Hourly Received" +
                    forecast.hourlyReceived);
        }

    }
}
