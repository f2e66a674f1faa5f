/*
 * Fetches current conditions for one Location in the background and stores them as a
 * WeatherRecord, or broadcasts an error. fetchWeather builds the URL, reads the whole HTTP reply
 * into a string, has parseCurrentWeather turn the JSON into a record and passes it to saveWeather.
 * The favorite flag set at construction picks both the storage method and the error tag. Every
 * failure, from a bad URL to a false store result, ends in one catch block.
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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentWeatherTask extends AsyncTask < Void , Void , Void > {

    private Context context;
    private Location location;
    private String locationName;
    private boolean favorite;

    /**
     * These are fields rather than locals so the finally block in fetchWeather can reach the
     * connection; both stay null until a request starts.
     */
    private BufferedReader reader = null;
    private HttpURLConnection connection = null;

    public CurrentWeatherTask(Context context, Location location, boolean favorite){

        this.context = context;
        this.location = location;
        this.locationName = null;
        this.favorite = favorite;
    }

    /**
     * Supplies a ready place name; the Location is still needed because buildUrl reads its
     * coordinates.
     */
    public CurrentWeatherTask(Context context, String locationName, Location location, boolean favorite) {

        this.context = context;
        this.locationName = locationName;
        this.location = location;
        this.favorite = favorite;
    }

    @Override
    protected Void doInBackground ( Void... params){
        return fetchWeather(params);
    }

    /**
     * A missing key or an empty weather array makes org.json throw JSONException, which
     * fetchWeather treats like any other failure. Numbers are read with getString, which returns
     * their text, so they reach the record as strings.
     */
    private WeatherRecord parseCurrentWeather(String jsonWeatherData) throws IOException, JSONException {

        // Terms
        JSONObject weatherData = new JSONObject(jsonWeatherData);
        JSONArray weatherArray = weatherData.getJSONArray("weather");
        JSONObject weatherObject = weatherArray.getJSONObject(0);

        String weatherId = weatherObject.getString("id");
        String weatherTerm = weatherObject.getString("main");
        String weatherDescription = weatherObject.getString("description");

        // temperature
        JSONObject temperatureObject = weatherData.getJSONObject("main");
        String temperature = temperatureObject.getString("temp");

        // wind
        JSONObject windObject = weatherData.getJSONObject("wind");
        String windSpeed = windObject.getString("speed");
        String windDeg = windObject.getString("deg");

        // sun ( sys )
        JSONObject sysObject = weatherData.getJSONObject("sys");
        long sunriseTime = Long.parseLong(sysObject.getString("sunrise"));
        long sunsetTime = Long.parseLong(sysObject.getString("sunset"));

        // Seconds are scaled to milliseconds: 1500000000 becomes the string 1500000000000.
        String sunrise = String.valueOf(sunriseTime * 1000);
        String sunset = String.valueOf(sunsetTime * 1000);

        // time
        long currentWeatherTime = Long.parseLong(weatherData.getString("dt"));
        String weatherTime = String.valueOf(currentWeatherTime * 1000);

        String recordLocationName;

        // Only a non-favorite task built without a name asks the Geocoder; in the other two cases
        // the constructor's name is copied into the record.
        if(favorite){

            recordLocationName = this.locationName;
        }
        else if(locationName == null){

            recordLocationName = getLocationName(location.getLatitude(), location.getLongitude());
        }
        else {

            recordLocationName = this.locationName;
        }

        return new WeatherRecord(weatherTime, recordLocationName, temperature, weatherId, weatherDescription, windSpeed, windDeg, sunrise, sunset);


    }

    /**
     * Joins the first result's sub-locality and locality: A and B give "A, B", either one alone is
     * returned by itself, and neither, or no result, gives Not Known. A Geocoder IOException
     * propagates to fetchWeather's catch.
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
     * Every query key, the units value and the app id come from string resources. Returns null
     * when the text is not a valid URL, which fetchWeather checks before connecting.
     */
    private URL buildUrl(){

        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());

        Uri builtUrl = Uri.parse(context.getString(R.string.owm_current_request))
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
     * A null record counts as failure without touching the table; otherwise the handler's own
     * boolean is returned.
     */
    private boolean saveWeather(WeatherRecord currentWeather){

        boolean success;

        if(currentWeather != null) {

            if (!favorite)
                success = new WeatherTableHandler(context).addCurrentWeather(currentWeather);
            else
                success = new WeatherTableHandler(context).addFavoriteWeather(currentWeather);

        }
        else{

            success = false;
        }

        return success;
    }

    protected Void fetchWeather(Void... params){

        URL requestedUrl = buildUrl();

        try {

            if(requestedUrl == null)
                throw new Exception();

            Log.d("RequestCurrentWeather", requestedUrl.toString());
            connection = (HttpURLConnection) requestedUrl.openConnection();
            connection.setRequestMethod("GET");

            connection.connect();

            InputStream inputStream = connection.getInputStream();

            if(inputStream == null)
                throw new Exception();

            StringBuilder buffer = new StringBuilder();

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;

            // Lines are joined with newlines, which the JSON parser skips as whitespace, and an
            // empty reply is rejected before parsing.
            while((line = reader.readLine()) != null)
                buffer.append(line).append("\n");

            if(buffer.length() == 0)
                throw new Exception();

            String jsonResponse = buffer.toString();

            // A parse exception skips saveWeather, and a false from it is turned into a throw, so
            // parse and store failures share the error broadcast.
            if (!saveWeather(parseCurrentWeather(jsonResponse))) {

                throw new Exception();
            }
            else
                return null;
        }
        catch (Exception e){

            e.printStackTrace();
            // error_extra tells receivers whether a current or a favorite request failed.
            final Intent intent = new Intent();
            intent.setAction("error_in_request");

            if(!favorite)
                intent.putExtra("error_extra", "current");
            else
                intent.putExtra("error_extra", "favorite");

            context.sendBroadcast(intent);

            return null;
        }
        finally {

            if (connection != null)
                connection.disconnect();
        }


    }

}
