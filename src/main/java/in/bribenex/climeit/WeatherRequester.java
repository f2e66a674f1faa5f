/*
 * Decides whether fresh weather data is needed and starts the background tasks that fetch it. Each
 * public request method first checks for an active or connecting network. The current and forecast
 * methods then compare the given location with the coordinates saved last time; more than 2500 m
 * counts as moved. They also check age: 30 minutes for current weather, a new calendar day for
 * forecasts. Only then do they start CurrentWeatherTask, or ForecastTask and DailyForecastTask, on
 * the shared thread pool. Favourite places are geocoded by name and refreshed one by one when
 * their own stored time is stale.
 */
package in.bribenex.climeit;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

public class WeatherRequester {

    /**
     * Used for system services, default shared preferences, string resources and the weather
     * database handler.
     */
    private Context context;

    public WeatherRequester(Context context){
        this.context = context;
    }

    // Function to check if network is available or not
    private boolean isNetworkAvailable() {
        // Getting the connectivity manager instance
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Getting a active network details
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // If connection is possible, then return true, or else false
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    // A record older than 30 minutes is stale
    private boolean isRecordStale(String timeRecord){
        // A missing time counts as stale, so a favourite that was never fetched gets requested.
        if(timeRecord == null)
            return true;
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        long updateTime = Long.parseLong(timeRecord);
        // 1800000 ms is 30 minutes; stored 1,000,000 and now 2,800,000 gives a difference of
        // exactly 1,800,000, which is not below the limit, so the record is stale.
        return !(currentTime - updateTime < 1800000L);
    }

    /**
     * Stale when the table has no rows or no stored time, or the stored time is 30 minutes old,
     * the same limit as isRecordStale.
     */
    private boolean isCurrentWeatherStale(){
        WeatherTableHandler weatherTableHandler = new WeatherTableHandler(context);
        if(weatherTableHandler.countCurrent() > 0){
            Log.d("WeatherRequestMethods", "Time Recorded for Current Table has entries");
            String currentTime = weatherTableHandler.getCurrentTimeMillis();
            if(currentTime != null){
                Log.d("WeatherRequestMethods", "Record Date is not Null");
                Calendar calendar = Calendar.getInstance();
                long currentUTC = calendar.getTimeInMillis();
                Log.d("WeatherRequestMethods", "Difference between times : " + (currentUTC - Long.parseLong(currentTime)));
                // Any path that does not reach this return falls through to true, so an empty
                // table or a null time always triggers a fetch.
                if((currentUTC - Long.parseLong(currentTime)) < 1800000L)
                    return false;
            }else{
                Log.d("WeatherRequestMethods", "Record Date is Null");
            }
        }
        return true;
    }

    /**
     * Coordinates not yet saved default to 0,0, so the first call measures from latitude 0,
     * longitude 0 and usually counts as moved. distanceTo returns metres.
     */
    private boolean hasMovedFarFromCurrent(Location current){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        double spLatitude = sharedPreferences.getFloat(context.getString(R.string.sp_latitude_c), 0);
        double spLongitude = sharedPreferences.getFloat(context.getString(R.string.sp_longitude_c), 0);
        Log.d("WeatherRequestMethods", spLatitude + " " + spLongitude);
        Location spLocation = new Location("sp");
        spLocation.setLatitude(spLatitude);
        spLocation.setLongitude(spLongitude);
        Log.d("WeatherRequestMethods", "Distance between locations = " + spLocation.distanceTo(current));
        return spLocation.distanceTo(current) > 2500.0F;
    }

    /**
     * A missing fetch time defaults to 0, an instant in a different day and year, so the first
     * call counts as a day change. The comparison is by calendar day in the default time zone: a
     * fetch at 23:59 and a check at 00:01 the next day count as changed.
     */
    private boolean isForecastDayChanged(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long fetchTime = sharedPreferences.getLong(context.getString(R.string.sp_forecast_date), 0);
        Calendar previousFetchTime = Calendar.getInstance();
        previousFetchTime.setTimeInMillis(fetchTime);
        Calendar currentTime = Calendar.getInstance();
        int previousFetchDay = previousFetchTime.get(Calendar.DAY_OF_YEAR);
        int currentFetchDay = currentTime.get(Calendar.DAY_OF_YEAR);
        int previousFetchYear = previousFetchTime.get(Calendar.YEAR);
        int currentFetchYear = currentTime.get(Calendar.YEAR);
        return previousFetchDay != currentFetchDay || previousFetchYear != currentFetchYear;
    }

    /**
     * Same rule as hasMovedFarFromCurrent but with separate preference keys, so forecast and
     * current weather track their last locations independently.
     */
    private boolean hasMovedFarFromForecast(Location current){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        double spLatitude = sharedPreferences.getFloat(context.getString(R.string.sp_latitude_f), 0);
        double spLongitude = sharedPreferences.getFloat(context.getString(R.string.sp_longitude_f), 0);
        Location spLocation = new Location("sp");
        spLocation.setLatitude(spLatitude);
        spLocation.setLongitude(spLongitude);
        return spLocation.distanceTo(current) > 2500.0F;
    }

    /**
     * Returns null when no geocoder is present, when no address matches, or when the lookup
     * throws. Only the first match is requested and used.
     */
    public Location geocode(String place){
        Location geoLocation = null;
        Geocoder geocoder = new Geocoder(context);
        if(Geocoder.isPresent()) {
            try {
                // Obtain a list of all the potential locations with that same name
                List<Address> addresses = geocoder.getFromLocationName(place, 1);
                // maxResults is 1, so at most one address comes back here.
                if(addresses != null && !addresses.isEmpty()) {
                    // Creating a Location Instance and setting the location with the details
                    // which are acquired from address.get(0).get(Latitude) and address.get(0).get(Longitude)
                    geoLocation = new Location("geocoder");
                    geoLocation.setLatitude(addresses.get(0).getLatitude());
                    geoLocation.setLongitude(addresses.get(0).getLongitude());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return geoLocation;
    }


    /**
     * Returns true if at least one refresh task was started. It returns false with no network, no
     * favourites, nothing stale, or no place that could be geocoded. geocode runs on the calling
     * thread for each stale place, before its task is queued.
     */
    public boolean requestSavedPlaces(){
        if(isNetworkAvailable()){
            boolean requestResult = false;
            // Creating an instance of the database handler to access database
            WeatherTableHandler weatherTableHandler = new WeatherTableHandler(context);
            if(weatherTableHandler.countFavoritePlaces() > 0){
                // Checking if favorite places exists in the database or not
                List<String> favoritePlaces = weatherTableHandler.getFavoritePlaces();
                for (int i = 0; i < favoritePlaces.size(); i++) {
                    Log.d("WeatherRequestMethods", "Request for place : " + favoritePlaces.get(i));
                    // Checking if Time to live for record has reached finish or not
                    if(isRecordStale(weatherTableHandler.getFavoriteTimeByName(favoritePlaces.get(i)))){
                        Location place = geocode(favoritePlaces.get(i));
                        if(place != null){
                            Log.d("WeatherRequestMethods", "Request is made for place : " + favoritePlaces.get(i));
                            // Each stale place gets its own task on THREAD_POOL_EXECUTOR, so the
                            // refreshes can run in parallel.
                            new CurrentWeatherTask(context, favoritePlaces.get(i), place, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            requestResult = true;
                        }
                    }
                }
            }
            return requestResult;
        }
        return false;
    }

    /**
     * Returns true only when a CurrentWeatherTask was started; CurrentWeatherFragment uses a false
     * result to stop its refresh indicator.
     */
    public boolean requestCurrentWeather(Location current){
        Log.d("WeatherRequestMethods", "Current Weather Requested");
        if(isNetworkAvailable()){
            // Distance is measured before the new coordinates overwrite the saved ones; reversing
            // the order would compare the location with itself and never detect a move.
            boolean movedFar = hasMovedFarFromCurrent(current);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(context.getString(R.string.sp_latitude_c), (float) current.getLatitude());
            editor.putFloat(context.getString(R.string.sp_longitude_c), (float) current.getLongitude());
            Log.d("WeatherRequestMethods", "Preference to be stored : " + current.getLatitude() + " " + current.getLongitude());
            editor.apply();

            // A non-empty last search location makes the task take that name along with the
            // coordinates; an empty string means the request is by coordinates only.
            String loc = sharedPreferences.getString(context.getString(R.string.sp_last_search_location), "");
            if(isNetworkAvailable() && (movedFar || isCurrentWeatherStale())){
                Log.d("WeatherRequestMethods", "Request is to be made");
                if(loc.equals(""))
                    new CurrentWeatherTask(context, current, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new CurrentWeatherTask(context, loc, current, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            }else{
                Log.d("WeatherRequestMethods", "Request is not to be made");
            }
        }
        return false;
    }

    public boolean requestForecastWeather(Location currentLocation){
        Log.d("WeatherRequestMethods", "Request for Forecast Weather Updates is to be made");
        if(isNetworkAvailable()){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // As in requestCurrentWeather, the move check must run before the new coordinates are
            // written.
            boolean movedFar = hasMovedFarFromForecast(currentLocation);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(context.getString(R.string.sp_latitude_f), (float) currentLocation.getLatitude());
            editor.putFloat(context.getString(R.string.sp_longitude_f), (float) currentLocation.getLongitude());
            editor.apply();

            String loc = sharedPreferences.getString(context.getString(R.string.sp_last_search_location), "");
            if(isNetworkAvailable() && (movedFar || isForecastDayChanged())) {
                Log.d("WeatherRequestMethods", "Request is made");
                if (loc.equals(""))
                    new ForecastTask(context, currentLocation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new ForecastTask(context, loc, currentLocation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The same loc choice is applied to both forecast tasks, so both use the same
                // name-or-coordinates form.
                if (loc.equals(""))
                    new DailyForecastTask(context, currentLocation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new DailyForecastTask(context, loc, currentLocation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The fetch date is stored when the tasks are started, not when they finish, so a
                // failed fetch still counts as today's for isForecastDayChanged.
                sharedPreferences.edit().putLong(context.getString(R.string.sp_forecast_date), Calendar.getInstance().getTimeInMillis()).apply();
                return true;
            }
        }
        return false;
    }


}
