package in.bribenex.climeit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.Calendar;

/**
 * Shows the stored current weather, asks for a refresh from the saved location, and reloads on
 * broadcasts.
 */
public class CurrentWeatherFragment extends Fragment {

     // Current General Views
    Context context;
    private Activity activity;
    // To Inflate XML layout into View Objects
    private View rootView;
    // Progress View while Reloading
    SwipeRefreshLayout swipeRefresh;
    // Linear Layout for WiewViews
    private LinearLayout weatherLayout;
    // No Location Layout
    private RelativeLayout noLocationLayout;
    // No Connection Layout
    private RelativeLayout noConnectionLayout;
    // Class Helper for setting drawables and images flexibly
    WeatherHelper iconHelper;

    // Advertisements related layouts and layout parameters
    AdView adView;
    private AdRequest adRequest;
    private AdListener adListener;

    // Broadcast receiver for reloads and updates
    private BroadcastReceiver weatherReceiver;
    private BroadcastReceiver locationReceiver;

    // Editing the views with details
    final void updateWeatherViews(){
        // Creating a instance of WeatherTableHandler to access database methods
        WeatherTableHandler weatherTableHandler = new WeatherTableHandler(context);
        // Checking if there are any records in the current weather table
        if(weatherTableHandler.countCurrent() > 0){
            // Fetching the current weather record stored in the database
            WeatherRecord weather = weatherTableHandler.getCurrentWeather();
            // Evaluating if it is daytime or night based on the current time and the sun times at that place
            boolean isDaytime = isDaytime(weather.getSunrise(), weather.getSunset());

            // Enabling the weather layout and disabling others
            weatherLayout.setVisibility(View.VISIBLE);
            noLocationLayout.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.GONE);

            // Updating and editing Weather and Environmental Information
            updateFeelsLike(weather.getTemperature(), weather.getWeatherCode(), isDaytime);
            // The record fields are numeric strings; a non-numeric value throws in the parse calls
            // below and is not caught.
            updateDescription(weather.getWeatherCode(), isDaytime);
            updateWinds(weather.getWindSpeed(), weather.getWindDirection());
            updateSunTimes(weather.getSunrise(), weather.getSunset());
            updateClothes(weather.getWeatherCode(), weather.getTemperature());
            // The stored time is shown as time elapsed.
            showLastUpdateTime(weatherTableHandler.getCurrentTimeMillis());

            // Updating the name of the place for the toolbar layout
            try {
                // Toolbar errors are caught so the weather views updated above stay as they are.
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.wp_toolbar);
                toolbar.setTitle(R.string.toolbar_title);
                toolbar.setTitleTextAppearance(getActivity().getBaseContext(), R.style.ToolBarTitleStyle);
                toolbar.setSubtitle(weather.getPlaceName());
                ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            // Case when no weather records are available
            // Disabling the weather layout
            weatherLayout.setVisibility(View.GONE);
            // Enabling the no location layout if no location is saved, else the no connection layout
            if(hasSavedLocation()) {
                // A saved location with no record shows the no-connection layout; no saved
                // location shows the no-location layout.
                noLocationLayout.setVisibility(View.GONE);
                noConnectionLayout.setVisibility(View.VISIBLE);
            }else{
                noLocationLayout.setVisibility(View.VISIBLE);
                noConnectionLayout.setVisibility(View.GONE);
            }
        }
    }

    // Requesting weather only if the location is saved
    final void requestWeatherIfLocationSaved(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both keys must exist, because getFloat would otherwise fall back to 0, 0. Nothing is
        // requested without them.
        if(sharedPreferences.contains(getString(R.string.sp_latitude)) && sharedPreferences.contains(getString(R.string.sp_longitude))){
            double latitude = sharedPreferences.getFloat(getString(R.string.sp_latitude), 0);
            double longitude = sharedPreferences.getFloat(getString(R.string.sp_longitude), 0);
            Location lastKnownLocation = new Location("sp");
            lastKnownLocation.setLatitude(latitude);
            lastKnownLocation.setLongitude(longitude);
            // The indicator turns on before the request and goes off at once when no request
            // started. After a request starts, it stays on here.
            swipeRefresh.setRefreshing(true);
            if(!(new WeatherRequester(context).requestCurrentWeather(lastKnownLocation)))
                swipeRefresh.setRefreshing(false);
        }
    }

    // Registering Broadcast Receivers for Location Updates and Weather Updates
    private void registerReceivers(){
        Log.d("CurrentWeatherFragment", "In the function registerReceiverForUpdate");
        // New receivers are created on each call, so every call must be paired with the
        // unregistering in onPause(), as onResume() and onPause() do.
        weatherReceiver = new RefreshReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // "current_weather_update" goes to RefreshReceiver, and "location_updated" goes to
        // ReloadReceiver.
        intentFilter.addAction("current_weather_update");
        getActivity().registerReceiver(weatherReceiver, intentFilter);
        locationReceiver = new ReloadReceiver(this);
        IntentFilter locationFilter = new IntentFilter();
        locationFilter.addAction("location_updated");
        getActivity().registerReceiver(locationReceiver, locationFilter);
    }

    // Updating related UI views
    private void updateFeelsLike(String apparentTemperature, String code, boolean daytime){
        TextView textView = (TextView) rootView.findViewById(R.id.feel_text);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.feel_icon);
        TextView iconDesc = (TextView) rootView.findViewById(R.id.feel_icon_desc);
        int weatherCode = Integer.parseInt(code);
        float temperature = Float.parseFloat(apparentTemperature);
        iconHelper.setTemperatureDisplay(context, imageView, iconDesc, textView, temperature, weatherCode, daytime);
    }

    private void updateDescription(String code, boolean daytime){
        TextView title = (TextView) rootView.findViewById(R.id.description_title);
        ImageView descriptionImage = ((ImageView)rootView.findViewById(R.id.description_image));
        TextView descriptionText = (TextView) rootView.findViewById(R.id.description_text);
        int weatherCode = Integer.parseInt(code);
        iconHelper.setWeatherDisplay(context, descriptionImage, title, descriptionText, weatherCode, daytime);
    }

    private boolean hasSavedLocation(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.contains(getString(R.string.sp_latitude)) && sharedPreferences.contains(getString(R.string.sp_longitude));
    }

    // Evaluating if it daytime or night time
    private boolean isDaytime(String sunriseTime, String sunsetTime){
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long sunsetInMillis = Long.parseLong(sunsetTime);
        long sunriseInMillis = Long.parseLong(sunriseTime);
        // Sunrise counts as day and sunset as night; both are epoch milliseconds like the current
        // time. If sunset is not after sunrise, the result is always false.
        return currentTime >= sunriseInMillis && currentTime < sunsetInMillis;
    }

    // Showing the time update was last made
    private void showLastUpdateTime(String lastUpdateTime){
        long updateTime = Long.parseLong(lastUpdateTime);
        long updateDiff = Calendar.getInstance().getTimeInMillis() - updateTime;
        // e.g. a difference of 5,400,000 ms gives 1 hour and 90 − 60 = 30 minutes, shown as "Last
        // Updated Before : 1 Hours 30 Minutes".
        long hoursPassed = (updateDiff/(1000*60*60));
        long minutesPassed = (updateDiff/(1000*60)) - 60*(hoursPassed);
        String displayText = "Last Updated Before : ";
        // Under an hour, only minutes are shown, e.g. "0 Minutes" right after an update.
        if(hoursPassed > 0)
            displayText += hoursPassed + " Hours ";
        displayText += minutesPassed + " Minutes";
        TextView lastUpdateView = (TextView) rootView.findViewById(R.id.last_update_time);
        lastUpdateView.setText(displayText);
    }

    // Showing wind speed and direction
    private void updateWinds(String windSpeed, String windDirection){
        float windSpeedFloat = Float.parseFloat(windSpeed);
        TextView windsTextView = (TextView) rootView.findViewById(R.id.winds_desc);
        iconHelper.setWindSpeedText(windsTextView, windSpeedFloat);
        float windDirectionFloat = Float.parseFloat(windDirection);
        TextView windsDir = (TextView) rootView.findViewById(R.id.winds_direction);
        Log.d("CurrentWeatherFragment", "Winds sent : " + windDirectionFloat);
        iconHelper.setWindDirectionText(windsDir, windDirectionFloat);
        Log.d("CurrentWeatherFragment", "Winds rotation sent : " + (windDirectionFloat + 180));
        ImageView windsDirector = (ImageView) rootView.findViewById(R.id.winds_director);
        // The arrow turns to direction + 180, e.g. 90 becomes 270, and 270 becomes 450, which
        // looks the same as 90.
        windsDirector.setRotation(windDirectionFloat + 180);
    }

    private void updateClothes(String weatherCode, String actualTemp){
        int weatherCodeInt = Integer.parseInt(weatherCode);
        TextView clothesTextView = (TextView) rootView.findViewById(R.id.clothes_text);
        float actualTempFloat = Float.parseFloat(actualTemp);
        ImageView clothesImageView = (ImageView) rootView.findViewById(R.id.clothes_icon);
        TextView clothesDescription = (TextView) rootView.findViewById(R.id.clothes_icon_desc);
        iconHelper.setApparelDisplay(context, clothesImageView, clothesDescription, clothesTextView, weatherCodeInt, actualTempFloat);
    }

    private void updateSunTimes(String sunriseTime, String sunsetTime){
        ImageView sunImage = (ImageView) rootView.findViewById(R.id.sun_image);
        RelativeLayout sunTimeLayout = (RelativeLayout) rootView.findViewById(R.id.sun_time_background);
        // post queues IconLoaderTask to run later on the UI thread instead of during this call.
        sunTimeLayout.post(new IconLoaderTask(this, sunTimeLayout, sunImage, sunriseTime, sunsetTime));
        TextView sunText = (TextView) rootView.findViewById(R.id.sun_text);
        iconHelper.setSunTimeLeft(context, sunText, sunriseTime, sunsetTime);
    }

    // Framework Generated Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the view is returned instead.
        rootView = inflater.inflate(R.layout.fragment_current_weather, container, false);
        
        activity = getActivity();
        // This base context is shared by the helper and the database handlers used in this
        // fragment.
        context = activity.getBaseContext();
        iconHelper = new WeatherHelper();

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.current_swipe_refresh);
        swipeRefresh.setOnRefreshListener(new RefreshListener2(this));
        weatherLayout = (LinearLayout) rootView.findViewById(R.id.current_linear_layout);
        noLocationLayout = (RelativeLayout) rootView.findViewById(R.id.no_location);
        noConnectionLayout = (RelativeLayout) rootView.findViewById(R.id.no_connection);

        adView = (AdView) rootView.findViewById(R.id.ads_current_fragment);
        adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.ad_test_device_1)).addTestDevice(getString(R.string.ad_test_device_2)).build();
        adView.loadAd(adRequest);
        adView.loadAd(adRequest);
        adListener = new AdVisibilityListener(this);
        adView.setAdListener(adListener);
        
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CurrentWeatherFragment", "On Resume in Execution");
        // Receivers are registered before the request starts, so a broadcast sent after the
        // request cannot arrive before they exist.
        registerReceivers();
        updateWeatherViews();
        requestWeatherIfLocationSaved();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch keeps onPause() from failing then.
            getActivity().unregisterReceiver(weatherReceiver);
            getActivity().unregisterReceiver(locationReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
