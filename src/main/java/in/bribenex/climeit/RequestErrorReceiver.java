/*
 * Handles broadcasts that report a failed weather request. The error_extra value names the kind of
 * request: "current" or "forecast". For that kind, the receiver clears the matching cached weather
 * rows. It also resets that kind's saved latitude and longitude to 0 in the default shared
 * preferences.
 */
package in.bribenex.climeit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class RequestErrorReceiver extends BroadcastReceiver {
    public RequestErrorReceiver() {
    }

    private void clearStoredLocation(Context context,String errorType){
        SharedPreferences sharedPreferences;
        sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        // Coordinates are overwritten with 0 rather than removed. Any other error type leaves the
        // preferences untouched, although apply() still runs.
        if(errorType.equals("current")){
            editor.putFloat(context.getString(R.string.sp_latitude_c),0);
            editor.putFloat(context.getString(R.string.sp_longitude_c),0);
        }
        if(errorType.equals("forecast")){
            editor.putFloat(context.getString(R.string.sp_latitude_f),0);
            editor.putFloat(context.getString(R.string.sp_longitude_f),0);
        }
        // apply() writes the change asynchronously and does not report failure.
        editor.apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle=intent.getExtras();
        String type=bundle.getString("error_extra");
        Log.d("RequestErrorReceiver","Error recieved in : "+type);
        // A broadcast without error_extra is ignored, and an unknown type falls through the switch
        // with no effect.
        if(type==null) return;
        WeatherTableHandler weatherTableHandler=new WeatherTableHandler(context);
        // A forecast error clears both handlers' forecast data; a current error touches only the
        // default handler.
        WeatherTableHandler hourlyTableHandler=new WeatherTableHandler(context,1);
        switch (type){
            case "current":
                weatherTableHandler.clearCurrent();
                clearStoredLocation(context,type);
                break;
            case "forecast":
                Log.d("RequestErrorReceiver","Case : Forecast");
                weatherTableHandler.clearForecast();
                hourlyTableHandler.clearForecast();
                clearStoredLocation(context,type);
                break;
        }
    }
}
