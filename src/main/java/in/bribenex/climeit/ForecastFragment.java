package in.bribenex.climeit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows stored forecasts for the first five days, each in its own list, plus one further list of
 * later records. It refreshes them from the saved location when the update broadcasts arrive.
 */
public class ForecastFragment extends android.support.v4.app.Fragment {

    private View rootView;
    private Activity activity;
    private Context context;
    private LinearLayout forecastLayout;
    private RelativeLayout noLocationLayout;
    private RelativeLayout noConnectionLayout;
    /**
     * Set after the first display that has forecasts. Headers are added only while it is false, so
     * later redraws do not stack another header onto each list.
     */
    private boolean headerShown;
    private long lastUpdateMillis;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Each flag is set when its update broadcast arrives. The spinner stops and the lists redraw
     * only once both are true.
     */
    boolean dailyReceived;
    boolean hourlyReceived;
    private BroadcastReceiver dailyReceiver;
    private BroadcastReceiver hourlyReceiver;
    private BroadcastReceiver locationReceiver;
    AdView adView;
    private AdRequest adRequest;
    private com.google.android.gms.ads.AdListener adListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_forecast, container, false);
        activity = getActivity();
        context = activity.getBaseContext();
        headerShown = false;
        dailyReceived = false;
        hourlyReceived = false;

        // The current time must be stored first because getDayStartMillis reads lastUpdateMillis.
        // The next assignment then trims it to local midnight of today.
        Calendar cal = Calendar.getInstance();
        lastUpdateMillis = cal.getTimeInMillis();
        lastUpdateMillis = getDayStartMillis();  //To store the date that needs to be updated

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.forecast_swipe_refresh);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));

        forecastLayout = (LinearLayout) rootView.findViewById(R.id.forecast_linear_layout);
        noLocationLayout = (RelativeLayout) rootView.findViewById(R.id.no_location_forecast);
        noConnectionLayout = (RelativeLayout) rootView.findViewById(R.id.no_connection_forecast);

        adView = (AdView) rootView.findViewById(R.id.ads_forecast_fragment);
        adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.ad_test_device_1))
                .addTestDevice(getString(R.string.ad_test_device_2))
                .build();
        adView.loadAd(adRequest);
        adListener = new AdLoadListener(this);
        adView.setAdListener(adListener);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receivers are registered before the request goes out so its broadcasts are not missed.
     * Stored data is drawn first so the screen has content while the refresh runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerUpdateReceivers();
        showForecasts();
        loadSavedLocationForecast();
    }

    /**
     * Pairs with onResume(), which creates and registers new receivers on every call.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(dailyReceiver);
            getActivity().unregisterReceiver(hourlyReceiver);
            getActivity().unregisterReceiver(locationReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no coordinates are saved. Coordinates are stored as floats and widened to
     * double here.
     */
    final void loadSavedLocationForecast(){
        Log.d("ForecastFragment", "Request Forecast From SP Val called");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if(sharedPref.contains(getString(R.string.sp_latitude)) && sharedPref.contains(getString(R.string.sp_longitude))){
            Log.d("ForecastFragment", "Request can be made");
            double latitude = sharedPref.getFloat(getString(R.string.sp_latitude), 0);
            double longitude = sharedPref.getFloat(getString(R.string.sp_longitude), 0);
            Location location = new Location("sp");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            swipeRefresh.setRefreshing(true);
            WeatherRequester requester = new WeatherRequester(context);
            boolean requestStarted = requester.requestForecastWeather(location); //Requesting For forecast and call given service.
            // Flags are cleared after the request so both broadcasts are awaited again. When no
            // request starts, both are set at once and the spinner stops, so no update is awaited.
            dailyReceived = false;
            hourlyReceived = false;
            if(!requestStarted){
                swipeRefresh.setRefreshing(false);
                dailyReceived = true;
                hourlyReceived = true;
            }
        }
    }

    private boolean hasSavedLocation() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.contains(getString(R.string.sp_latitude)) && sharedPref.contains(getString(R.string.sp_longitude));
    }

    /**
     * Draws the lists only when both tables hold forecasts. Otherwise it hides them and shows the
     * no-connection view if a location is saved, or the no-location view if not.
     */
    final void showForecasts() {
        WeatherTableHandler dbHandler = new WeatherTableHandler(context);
        WeatherTableHandler hourlyHandler = new WeatherTableHandler(context, 1);
        ListView firstDay = (ListView) rootView.findViewById(R.id.fc_first_day);
        ListView secondDay = (ListView) rootView.findViewById(R.id.fc_second_day);
        ListView thirdDay = (ListView) rootView.findViewById(R.id.fc_third_day);
        ListView fourthDay = (ListView) rootView.findViewById(R.id.fc_fourth_day);
        ListView fifthDay = (ListView) rootView.findViewById(R.id.fc_fifth_day);
        ListView afterFive = (ListView) rootView.findViewById(R.id.fc_other_day);
        if(dbHandler.countForecast() > 0 && !hourlyHandler.getForecastsAfterPurge(lastUpdateMillis).isEmpty()){
            String toolbarDate = null;
            List<List<WeatherRecord>> result = groupForecastsByDay();
            // Later records start after the last grouped timestamp, so the day lists and the later
            // list do not overlap.
            long lastForecastMillis = getLastForecastMillis(result);
            List<WeatherRecord> laterForecasts = loadForecasts(lastForecastMillis);
            forecastLayout.setVisibility(View.VISIBLE);
            noLocationLayout.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.GONE);
            if(result != null) {
                // With fewer than five day groups, filling stops at the first missing index. The
                // lists after it are hidden first, so none keeps an earlier display's records.
                populateDayList(secondDay, null, false);
                populateDayList(thirdDay, null, false);
                populateDayList(fourthDay, null, false);
                populateDayList(fifthDay, null, false);
                try {
                    populateDayList(firstDay, result.get(0), true);
                    populateDayList(secondDay, result.get(1), false);
                    populateDayList(thirdDay, result.get(2), false);
                    populateDayList(fourthDay, result.get(3), false);
                    populateDayList(fifthDay, result.get(4), false);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                toolbarDate = result.get(0).get(0).getDate();
            }
            if(laterForecasts == null){
                afterFive.setVisibility(View.GONE);
            } else {
                afterFive.setVisibility(View.VISIBLE);
                ForecastAdapter adapter = new ForecastAdapter(context, laterForecasts, true);
                afterFive.setAdapter(adapter);
                if(!headerShown){
                    // Inflate header view
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View header = inflater.inflate(R.layout.list_view_header, null);
                    afterFive.addHeaderView(header);
                }
                fitListToContent(afterFive);
                // This overrides the date taken from the first day group, so the subtitle comes
                // from the later list whenever that list exists.
                toolbarDate = laterForecasts.get(0).getDate();
            }
            headerShown = true;

            // A failure while setting the toolbar is only logged, so the lists stay shown.
            try {
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.wp_toolbar);
                if (toolbarDate != null) {
                    toolbar.setTitle(R.string.toolbar_title);
                    toolbar.setTitleTextAppearance(getActivity().getBaseContext(), R.style.ToolBarTitleStyle);
                    toolbar.setSubtitle(toolbarDate);
                    ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            //Set status as no forecast is available
            forecastLayout.setVisibility(View.GONE);
            boolean hasLocation = hasSavedLocation();
            if(hasLocation){
                noLocationLayout.setVisibility(View.GONE);
                noConnectionLayout.setVisibility(View.VISIBLE);
            } else {
                noLocationLayout.setVisibility(View.VISIBLE);
                noConnectionLayout.setVisibility(View.GONE);
            }
            populateDayList(firstDay, null, false);
            populateDayList(secondDay, null, false);
            populateDayList(thirdDay, null, false);
            populateDayList(fourthDay, null, false);
            populateDayList(fifthDay, null, false);
        }
    }

    /**
     * Each call creates fresh receivers, so it must stay paired with the unregistering in onPause().
     */
    private void registerUpdateReceivers() {

        Log.d("ForecastFragment", "In the function registerReceiverForUpdate");
        dailyReceiver = new DailyReceiver(this);
        IntentFilter dailyFilter = new IntentFilter();
        dailyFilter.addAction("daily_weather_update");
        getActivity().registerReceiver(dailyReceiver, dailyFilter);

        hourlyReceiver = new HourlyReceiver(this);
        IntentFilter hourFilter = new IntentFilter();
        hourFilter.addAction("hourly_weather_update");
        getActivity().registerReceiver(hourlyReceiver, hourFilter);

        locationReceiver = new LocationReceiver(this);
        IntentFilter locationFilter = new IntentFilter();
        locationFilter.addAction("location_updated");
        getActivity().registerReceiver(locationReceiver, locationFilter);
    }

    /** Groups the persisted forecast records, starting from lastUpdateMillis, by day of year.
     * @return list of day wise lists of the forecasted weather, or null if no forecast is stored
     */
    private List<List<WeatherRecord>> groupForecastsByDay(){
        List<List<WeatherRecord>> allRecord;
        WeatherTableHandler dbHandler = new WeatherTableHandler(context, 1);
        if(dbHandler.countForecast() > 0){
            List<WeatherRecord> dayRecord = new ArrayList<>();
            allRecord = new ArrayList<>();
            List<WeatherRecord> forecasts = dbHandler.getForecastsAfterPurge(lastUpdateMillis);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(forecasts.isEmpty() ? lastUpdateMillis : Long.parseLong(forecasts.get(0).getTimeMillis()));
            // Grouping starts at the day of the first record, so the first group is never empty
            // when there are records.
            int firstRecordDay = cal.get(Calendar.DAY_OF_YEAR);
            for(WeatherRecord record : forecasts){
                int recordDay = getDayOfYear(record.getTimeMillis());
                // A new group starts whenever the day changes between consecutive records, so
                // records must be in time order. For example, day 100 at 10:00 and 13:00 then day
                // 101 at 01:00 gives [[2 records], [1 record]].
                if(recordDay != firstRecordDay){
                    // A copy is stored because dayRecord is cleared and reused for the next day.
                    allRecord.add(new ArrayList<>(dayRecord));
                    dayRecord.clear();
                    firstRecordDay = recordDay;
                }
                dayRecord.add(record);
            }
            // The last open group is always added, so a non-null result holds at least one list.
            allRecord.add(new ArrayList<>(dayRecord));
        } else {
            allRecord = null;
        }
        return allRecord;
    }

    /**This function returns the start time of the day of lastUpdateMillis
     *
     * @return the start time of that day as unix time in milliseconds
     */
    private long getDayStartMillis(){
        // Uses the default time zone, so day boundaries are local midnight.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastUpdateMillis);
        Calendar purgeCal = Calendar.getInstance();
        purgeCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        purgeCal.set(Calendar.MILLISECOND, 0);
        return purgeCal.getTimeInMillis();
    }

    /**This function returns the time in milliseconds of the last forecast record persisted
     *
     * @param result the day wise grouped forecast records
     * @return the timestamp of the last forecast of the last day in the result
     */
    private long getLastForecastMillis(List<List<WeatherRecord>> result){
        // Expects a non-empty last group. Timestamps are stored as strings and parsed here.
        List<WeatherRecord> lastDayRecord = result.get(result.size() -1);
        return Long.parseLong(lastDayRecord.get(lastDayRecord.size() -1).getTimeMillis());
    }

    /**
     * Reads the table opened without the second argument and returns its records after lastMillis.
     * Returns null when that table has no rows, which hides the later list.
     */
    private List<WeatherRecord> loadForecasts(long lastMillis){
        List<WeatherRecord> allRecord;
        WeatherTableHandler dbHandler = new WeatherTableHandler(context);
        if(dbHandler.countForecast() > 0){
            allRecord = dbHandler.getForecastsAfterPurge(lastMillis);
        } else {
            allRecord = null;
        }
        return allRecord;
    }

    /**
     * Gives the list a fixed height equal to all its rows, so it shows every row inside the outer
     * layout rather than scrolling on its own.
     */
    static void fitListToContent(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams param = listView.getLayoutParams();
        // Adds one divider between each pair of rows: 3 rows of 100 px with 2 px dividers give 304
        // px.
        param.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(param);
        listView.requestLayout();
    }

    /**This function populates the specified ListView with the WeatherRecord list.
     *
     * @param dayList the ListView that needs to be populated
     * @param dayRecord the WeatherRecord list which has the list of objects to be added
     * @param showAll indicates whether all forecasts needs to be populated
     */

    private void populateDayList(ListView dayList, List<WeatherRecord> dayRecord, boolean showAll){
        if(dayRecord == null){
            dayList.setVisibility(View.GONE);
        } else {
            List<WeatherRecord> newDayRecord = new ArrayList<>();
            for(int i = 0; i< dayRecord.size(); i++){
                // Keeps indices 0, 2, 4 and so on, i.e. every other record: 8 records give 4.
                if((i+1.0f)%2 != 0) {
                    newDayRecord.add(dayRecord.get(i));
                }
            }
            ForecastAdapter adapter;
            // Only the first day shows all its records.
            if(showAll){
                adapter = new ForecastAdapter(context, dayRecord);
            } else {
                adapter = new ForecastAdapter(context, newDayRecord);
            }
            dayList.setVisibility(View.VISIBLE);
            dayList.setAdapter(adapter);
            // Headers are added only during the first display, and never to an empty group.
            if(!headerShown && !dayRecord.isEmpty()){
                addDayHeader(dayRecord.get(0).getTimeMillis(), dayList);
            }
            fitListToContent(dayList);
        }
    }

    /**Function adds a day header to the ListView parameter
     *
     * @param millis Date and time of the day in milliseconds as String
     * @param listView the ListView the header is added to
     */
    private void addDayHeader(String millis, ListView listView){
        Calendar weatherDate = Calendar.getInstance();
        long unixTime = Long.parseLong(millis);
        weatherDate.setTimeInMillis(unixTime);
        Calendar currentDate = Calendar.getInstance();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.list_view_header, null);
        TextView headerText = (TextView) header.findViewById(R.id.list_view_header);
        // Today and tomorrow are matched only within the same year. Across years the header keeps
        // the layout's own text, and 31 December to 1 January is not called tomorrow.
        if(currentDate.get(Calendar.YEAR) == weatherDate.get(Calendar.YEAR)){
            if(currentDate.get(Calendar.DAY_OF_YEAR) == weatherDate.get(Calendar.DAY_OF_YEAR)){
                headerText.setText(context.getString(R.string.list_view_today));
            } else if(weatherDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR) + 1){
                headerText.setText(context.getString(R.string.list_view_tomorrow));
            } else {
                Date dateToDisplay = weatherDate.getTime();
                // Weekday, full month name and day, in the default locale.
                SimpleDateFormat defaultDate = new SimpleDateFormat("EEEE MMMM dd");
                headerText.setText(defaultDate.format(dateToDisplay));
            }
        }
        listView.addHeaderView(header);
    }

    /**Function returns the day of year from millisecond
     *
     * @param millisStr a timestamp in millisecond as String object
     * @return day of the year for the timestamp
     */
    private int getDayOfYear(String millisStr){
        Calendar forecastDate = Calendar.getInstance();
        forecastDate.setTimeInMillis(Long.parseLong(millisStr));
        return forecastDate.get(Calendar.DAY_OF_YEAR);
    }
}
