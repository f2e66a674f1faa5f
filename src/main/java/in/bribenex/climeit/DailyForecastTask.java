/*
 * Downloads a multi-day forecast for one Location in the background and saves it as a list of
 * WeatherRecords, one per element of the reply's list array. fetchForecast builds the URL with a
 * day count from resources, reads the reply, and chains parseForecast into saveForecast. Any
 * exception or a false save produces an error broadcast tagged forecast. Each day's temperature is
 * the mean of its min and max, and wind falls back to n/a when absent.
 */
package in.bribenex.climeit;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyForecastTask extends AsyncTask< Void , Void , Void>{

    private Context context;
    private Location location;
    private String locationName;
    private HttpURLConnection connection;
    private BufferedReader reader;

    /**
     * With no name given, parseForecast reverse-geocodes the coordinates to label each record.
     */
    public DailyForecastTask(Context context, Location location) {
        this.context = context;
        this.location = location;
        this.locationName = null;
    }

    public DailyForecastTask(Context context, String locationName, Location location) {
        this.context = context;
        this.location = location;
        this.locationName = locationName;
    }

    @Override
    protected Void doInBackground(Void... params){
        return fetchForecast(params);
    }

    /**
     * Builds "sub-locality, locality" from the first Geocoder result, falls back to whichever one
     * is present, and returns Not Known when both are null or nothing is found.
     */
    private String getLocationName(double latitude, double longitude) throws IOException {

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> address;

        address = geocoder.getFromLocation(latitude, longitude, 1);

        if(address.size() > 0){

            String localityName = address.get(0).getLocality();
            String subLocalityName = address.get(0).getSubLocality();

            if(subLocalityName != null && localityName != null)
                return subLocalityName + ", " + localityName ;

            else if(subLocalityName == null && localityName == null)
                return "Not Known";

            else
                return (subLocalityName != null) ? subLocalityName : localityName;

        }
        else
            return "Not Known";



    }

    /**
     * Mean of the two values as text: min 12 and max 18 give "15.0". A non-numeric string throws
     * NumberFormatException, which also ends in fetchForecast's catch.
     */
    private String averageTemperature(String minimumTemperature, String maximumTemperature){

        float minTemp = Float.parseFloat(minimumTemperature);
        float maxTemp = Float.parseFloat(maximumTemperature);

        return String.valueOf((minTemp + maxTemp)/2);
    }

    /**
     * Builds the same coordinate, units and app id query as the other tasks, plus a count
     * parameter whose key and default value are string resources; returns null on a malformed
     * result.
     */
    private URL buildUrl(){


        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());

        Uri builtUrl = Uri.parse(context.getString(R.string.owm_daily_request))
                .buildUpon()
                .appendQueryParameter(context.getString(R.string.owm_lat_query), latitude)
                .appendQueryParameter(context.getString(R.string.owm_lon_query), longitude)
                .appendQueryParameter(context.getString(R.string.owm_cnt_query), context.getString(R.string.owm_default_count))
                .appendQueryParameter(context.getString(R.string.owm_units_query), context.getString(R.string.owm_default_units))
                .appendQueryParameter(context.getString(R.string.owm_appid_query), context.getString(R.string.owm_api_key))
                .build();

        URL url = null;

        try {
            url = new URL(builtUrl.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;

    }

    /**
     * Builds one record per list element in order. An element missing weather, temp or dt throws
     * and discards the whole list, since nothing is returned until the loop ends. Only the first
     * weather entry of each day is used.
     */
    private List parseForecast(String jsonWeatherData) throws IOException, JSONException {

        String weatherId;
        String weatherTerm;
        String weatherDescription;
        String temperature;
        String weatherTime;

        List<WeatherRecord> forecastList = new ArrayList<>();

        JSONObject weatherData = new JSONObject(jsonWeatherData);
        JSONArray weatherArray = weatherData.getJSONArray("list");

        for(int i=0; i < weatherArray.length(); i++){

            JSONObject dayForecast = weatherArray.getJSONObject(i);

            JSONArray weather = dayForecast.getJSONArray("weather");
            JSONObject weatherObject = weather.getJSONObject(0);

            weatherId = weatherObject.getString("id");
            weatherTerm = weatherObject.getString("main");
            weatherDescription = weatherObject.getString("description");

            JSONObject temperatureObject = dayForecast.getJSONObject("temp");
            temperature = averageTemperature(temperatureObject.getString("min"), temperatureObject.getString("max"));

            // Wind is optional: both defaults stay n/a if the wind object is missing, and if speed
            // is read but deg is missing, speed keeps its value while deg stays n/a, because the
            // catch only logs.
            String windSpeed = "n/a";
            String windDeg = "n/a";

            try {
                JSONObject windObject = dayForecast.getJSONObject("wind");
                windSpeed = windObject.getString("speed");
                windDeg = windObject.getString("deg");
            }
            catch(JSONException e){
                Log.d("RequestHourlyForecast", "Wind Object not decoded");
            }

            long currentForecastTime = Long.parseLong(dayForecast.getString("dt"));
            weatherTime = String.valueOf(currentForecastTime * 1000);

            String forecastLocationName;

            // Without a constructor name the Geocoder is asked once per day, always with the
            // task's fixed coordinates.
            if(locationName == null){

                forecastLocationName = getLocationName(location.getLatitude(), location.getLongitude());
            }
            else {

                forecastLocationName = this.locationName;
            }

            WeatherRecord forecast = new WeatherRecord(weatherTime, forecastLocationName, temperature, weatherId, weatherTerm, weatherDescription, windSpeed, windDeg);

            forecastList.add(forecast);
        }

        return forecastList;
    }

    /**
     * A null list is failure; otherwise WeatherTableHandler.saveForecasts decides success.
     */
    private boolean saveForecast(List forecastList){

        boolean success;

        if(forecastList != null) {

            success = new WeatherTableHandler(context).saveForecasts(forecastList);
        }
        else{

            success = false;
        }

        return success;
    }

    protected Void fetchForecast(Void... params){

        URL requestedUrl = buildUrl();

        try{

            if(requestedUrl == null)
                throw new Exception();

            Log.d("RequestHourlyForecast", requestedUrl.toString());
            connection = (HttpURLConnection) requestedUrl.openConnection();
            connection.setRequestMethod("GET");

            connection.connect();

            InputStream inputStream = connection.getInputStream();

            if(inputStream == null)
                throw new Exception();

            StringBuilder buffer = new StringBuilder();

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;

            while((line = reader.readLine()) != null)
                buffer.append(line).append("\n");

            // No empty-reply check here: new JSONObject on empty text throws JSONException, so it
            // still ends in the catch.
            String jsonResponse = buffer.toString();

            if (!saveForecast(parseForecast(jsonResponse))){

                throw new Exception();
            }
            else
                return null;


        } catch (Exception e){

            e.printStackTrace();

            // The error broadcast shares action error_in_request with the current-weather task,
            // tagged forecast, with no_internet set to false.
            final Intent intent = new Intent();
            intent.setAction("error_in_request");
            intent.putExtra("error_extra", "forecast");
            intent.putExtra("no_internet", false);

            Log.d("RequestHourlyForecast", "Error in Forecast sent as Broadcast");

            context.sendBroadcast(intent);

            return null;
        }
        finally {

            if(connection != null)
                connection.disconnect();
        }

    }
}
