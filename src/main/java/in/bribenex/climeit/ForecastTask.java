/*
 * Downloads a forecast of timed entries for one Location in the background and saves them as
 * WeatherRecords. fetchForecast builds the URL from resources and the coordinates, reads the
 * reply, and chains parseForecast into saveForecast. Any exception or a false save sends an error
 * broadcast tagged forecast. Each entry's time comes from its dt_txt text through parseTimestamp,
 * with dt in seconds as the fallback, and its temperature is the mean of temp_min and temp_max.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastTask extends AsyncTask< Void , Void , Void>{

    private Context context;
    private Location location;
    private String locationName;
    private HttpURLConnection connection;
    private BufferedReader reader;

    /**
     * With no name given, parseForecast reverse-geocodes the coordinates for every entry's record.
     */
    public ForecastTask(Context context, Location location) {
        this.context = context;
        this.location = location;
        this.locationName = null;
    }

    public ForecastTask(Context context, String locationName, Location location) {
        this.context = context;
        this.location = location;
        this.locationName = locationName;
    }

    @Override
    protected Void doInBackground(Void... params){
        return fetchForecast(params);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as UTC, the zone the reply's dt_txt is given in.
     * Returns epoch milliseconds, or -1 when the text does not match.
     */
    private long parseTimestamp(String dateText){

        // A new formatter per call means no SimpleDateFormat instance is shared; setting UTC stops
        // the device's zone from shifting the parsed time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long msTime = -1L;

        try {
            Date date = dateFormat.parse(dateText);
            msTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return msTime;
    }

    /**
     * Returns "sub-locality, locality" from the first result, whichever of the two exists alone,
     * or Not Known when neither exists or there is no result.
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
     * Midpoint of the two strings as a float: temp_min 9.5 and temp_max 10.5 give "10.0";
     * unparsable text throws NumberFormatException.
     */
    private String averageTemperature(String minimumTemperature, String maximumTemperature){

        float minTemp = Float.parseFloat(minimumTemperature);
        float maxTemp = Float.parseFloat(maximumTemperature);

        return String.valueOf((minTemp + maxTemp)/2);
    }

    /**
     * Appends latitude, longitude, units and app id to the forecast base address from resources;
     * unlike the daily task it sends no count. Returns null when the URL is malformed.
     */
    private URL buildUrl(){


        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());

        Uri builtUrl = Uri.parse(context.getString(R.string.owm_forecast_request))
                .buildUpon()
                .appendQueryParameter(context.getString(R.string.owm_lat_query), latitude)
                .appendQueryParameter(context.getString(R.string.owm_lon_query), longitude)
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
     * A null list is failure. The handler is built with a second argument of 1, unlike
     * DailyForecastTask, which passes the context alone.
     */
    private boolean saveForecast(List forecastList){

        boolean success;

        if(forecastList != null) {

            success = new WeatherTableHandler(context, 1).saveForecasts(forecastList);
        }
        else{

            success = false;
        }

        return success;
    }

    /**
     * Turns each list element into a record in order. Any JSONException, IOException or number
     * parse error aborts the whole list, so a partial forecast is never saved.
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

            JSONObject threeHourlyForecast = weatherArray.getJSONObject(i);

            JSONArray weather = threeHourlyForecast.getJSONArray("weather");
            JSONObject weatherObject = weather.getJSONObject(0);

            weatherId = weatherObject.getString("id");
            weatherTerm = weatherObject.getString("main");
            weatherDescription = weatherObject.getString("description");

            // Temperature here comes from main, not from a temp object as in DailyForecastTask.
            JSONObject temperatureObject = threeHourlyForecast.getJSONObject("main");
            temperature = averageTemperature(temperatureObject.getString("temp_min"), temperatureObject.getString("temp_max"));

            String windSpeed = "n/a";
            String windDeg = "n/a";

            // Missing wind leaves both values n/a; a speed without deg keeps the speed, since the
            // catch only logs.
            try {
                JSONObject windObject = threeHourlyForecast.getJSONObject("wind");
                windSpeed = windObject.getString("speed");
                windDeg = windObject.getString("deg");
            }
            catch(JSONException e){
                Log.d("RequestHourlyForecast", "Wind Object not decoded");
            }

            // Both keys must exist or getString throws. A dt_txt that parses gives milliseconds
            // directly; one that does not gives -1, and dt seconds times 1000 are used instead, so
            // dt 1500000000 becomes 1500000000000.
            long currentForecastTime = parseTimestamp(threeHourlyForecast.getString("dt_txt"));
            String timeStamp = threeHourlyForecast.getString("dt");

            if(currentForecastTime != -1)
                weatherTime = String.valueOf(currentForecastTime);
            else
                weatherTime = String.valueOf(Long.parseLong(timeStamp) * 1000);


            String forecastLocationName;

            // Without a constructor name the Geocoder runs once per entry, always for the same
            // coordinates.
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

            // No separate empty check: an empty reply makes new JSONObject throw, which reaches
            // the same catch.
            String jsonResponse = buffer.toString();

            if (!saveForecast(parseForecast(jsonResponse))){

                throw new Exception();
            }
            else
                return null;


        } catch (Exception e){

            e.printStackTrace();

            // Uses the same action, error_extra forecast and no_internet false as
            // DailyForecastTask's error broadcast.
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
