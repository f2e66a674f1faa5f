/*
 * Responds to a broadcast by first checking network connectivity. When online, it starts
 * GCMIntentService if no GCM registration token is stored. If a weather update was requested
 * earlier, it also retries a current-weather request with the saved coordinates. When that request
 * returns false, it broadcasts current_weather_update with update_type insert.
 */
package in.bribenex.climeit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

public class InternetListener extends BroadcastReceiver{

    private String logTag="Internet Listener";

    private boolean isNetworkConnected(Context context){
        ConnectivityManager connectivityManager=(ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork=connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection. A network that is still connecting is counted
        // as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    private boolean hasRegistrationToken(Context context){
        SharedPreferences sharedPreferences;
        String prefName=context.getString(R.string.gcm_shared_preference);
        sharedPreferences=context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
        String serviceTokenKey=context.getString(R.string.gcm_registration_token);
        // The default is the empty string, so a missing key and an empty stored value both count
        // as having no token.
        String deviceToken=sharedPreferences.getString(serviceTokenKey,"");
        return !deviceToken.equals("");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(isNetworkConnected(context)){
            Log.d(logTag, "Internet is connected now");
            if(!hasRegistrationToken(context)){
                Intent gcmIntent=new Intent(context,GCMIntentService.class);
                context.startService(gcmIntent);
            }
            SharedPreferences sharedPreferences;
            sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
            // The update flag is read from the default shared preferences, unlike the token, which
            // lives in the named GCM preference file.
            boolean updateRequested=sharedPreferences
                    .getBoolean(context.getString(R.string.sp_alarm_update_request),false);
            if(updateRequested){
                String latKey=context.getString(R.string.sp_latitude);
                String lonKey=context.getString(R.string.sp_longitude);
                // The coordinates are stored as floats and widened to double here. A missing key
                // reads as 0.
                double lat=sharedPreferences.getFloat(latKey,0);
                double lon=sharedPreferences.getFloat(lonKey,0);
                Location location=new Location("sp");
                // A latitude and longitude of 0,0 is what missing keys produce, so that pair is
                // read as no saved location and the method returns.
                if(lat==0&&lon==0) return;
                location.setLatitude(lat);
                location.setLongitude(lon);
                WeatherRequester weatherRequester
                        =new WeatherRequester(context);
                boolean status=weatherRequester.requestCurrentWeather(location);
                Log.d(logTag, String.valueOf(status));
                // A false result from requestCurrentWeather triggers the insert broadcast; a true
                // result sends nothing.
                if(!status){
                    Intent broadcastIntent=new Intent();
                    broadcastIntent.setAction("current_weather_update");
                    broadcastIntent.putExtra("update_type","insert");
                    Log.d(logTag, "Broadcast Sent");
                    context.sendBroadcast(broadcastIntent);
                }

            }

        }
    }
}
