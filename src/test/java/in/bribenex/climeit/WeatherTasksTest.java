/*
 * Robolectric tests that run the app's weather tasks and check what they store in
 * WeatherTableHandler's tables or send as an error broadcast. Place names come from the
 * DeviceGeocoder shadow. Each test first calls TestSupport.server and runs with the default time
 * zone set to Asia/Kolkata; tearDown restores the zone and calls TestSupport.settle. Expected
 * values are not fixed numbers: reply fetches the same paths from localhost:8765, and the stored
 * rows are compared with what that returns.
 */
package in.bribenex.climeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.DeviceGeocoder.class)
public class WeatherTasksTest {

    /**
     * Read when the test object is made, before setUp changes the JVM-wide default, so tearDown
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private Location pune;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        pune = at(18.5204);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        TestSupport.settle();
    }

    private static Location at(double latitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        // Every location has Pune's longitude and differs only in latitude; at(95) gives a
        // latitude beyond ±90, which the failure test expects to end in an error broadcast.
        location.setLongitude(73.8567);
        return location;
    }

    private static JSONObject reply(String path) throws Exception {
        // The coordinates in the query are Pune's, so reply serves only as a reference for tasks
        // that were run with pune.
        URL url = new URL("http://localhost:8765" + path + "?lat=18.5204&lon=73.8567&cnt=10&units=metric&appid=k");
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Rows of the table that match an entry of the reply by time, average temperature and weather id. */
    private static int matching(WeatherTableHandler table, JSONArray list, String temp, String min, String max) throws Exception {
        int found = 0;
        // A purge at time 0 drops no row with a non-negative time, so every stored row is
        // compared.
        for (Object row : table.getForecastsAfterPurge(0)) {
            WeatherRecord record = (WeatherRecord) row;
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                JSONObject t = entry.getJSONObject(temp);
                // A stored forecast temperature is the float mean of min and max in string form;
                // min 20 and max 22 give "21.0".
                String average = String.valueOf((Float.parseFloat(t.getString(min)) + Float.parseFloat(t.getString(max))) / 2);
                // dt is in seconds and the record's time in milliseconds, compared as strings: dt
                // 1000 matches a time of "1000000".
                if (record.getTimeMillis().equals(entry.getLong("dt") * 1000 + "") && record.getTemperature().equals(average)
                        && record.getWeatherCode().equals(entry.getJSONArray("weather").getJSONObject(0).getString("id"))
                        && record.getPlaceName().equals("Pune")) found++;
            }
        }
        return found;
    }

    private String errorOf(AsyncTask<Void, Void, Void> task) throws InterruptedException {
        // Cleared first, so an error left by an earlier task is not read as this one's.
        shadowOf(app).clearBroadcastIntents();
        task.execute();
        // The task runs off the test thread, so the test waits for its status to reach FINISHED
        // before looking at broadcasts.
        TestSupport.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (intent.getAction().equals("error_in_request")) return intent.getStringExtra("error_extra");
        return null;
    }

    /** Current weather: the reply's values are stored, named by the geocoder. */
    @Test
    public void currentWeatherStoresReply() throws Exception {
        WeatherTableHandler table = new WeatherTableHandler(app);
        new CurrentWeatherTask(app, pune, false).execute();
        // The test keeps no reference to the task, so it waits for the stored row instead.
        TestSupport.await(() -> table.countCurrent() == 1);
        JSONObject sent = reply("/weather");
        WeatherRecord stored = table.getCurrentWeather();
        assertEquals("Pune", stored.getPlaceName());
        assertEquals(sent.getJSONArray("weather").getJSONObject(0).getString("id"), stored.getWeatherCode());
        assertEquals(sent.getJSONArray("weather").getJSONObject(0).getString("description"), stored.getDescription());
        assertEquals(sent.getJSONObject("sys").getLong("sunset") * 1000 + "", stored.getSunset());
        assertEquals(sent.getJSONObject("main").getDouble("temp"), Double.parseDouble(stored.getTemperature()), 0.2);
        // Temperature and time are compared within 0.2 and 60000 ms rather than exactly.
        assertEquals(sent.getLong("dt") * 1000, Long.parseLong(stored.getTimeMillis()), 60000);
    }

    /** Forecasts: each 3-hourly and daily entry is stored at its time with its mean temperature. */
    @Test
    public void forecastsStoreReply() throws Exception {
        WeatherTableHandler hourly = new WeatherTableHandler(app, 1);
        WeatherTableHandler daily = new WeatherTableHandler(app);
        new ForecastTask(app, "Pune", pune).execute();
        new DailyForecastTask(app, "Pune", pune).execute();
        // The wait ends only when both tables are full: 40 hourly rows, and 10 daily rows,
        // matching the cnt=10 that reply's query asks for.
        TestSupport.await(() -> hourly.countForecast() == 40 && daily.countForecast() == 10);
        // At least 39 of 40 hourly and 9 of 10 daily rows must match an entry of the reply, so one
        // row of each may differ.
        assertTrue(matching(hourly, reply("/forecast").getJSONArray("list"), "main", "temp_min", "temp_max") >= 39);
        assertTrue(matching(daily, reply("/forecast/daily").getJSONArray("list"), "temp", "min", "max") >= 9);
    }

    /** A failed request is broadcast as an error of its kind. */
    @Test
    public void failedRequestsBroadcastTheirKind() throws Exception {
        Location wrong = at(95);
        assertEquals("current", errorOf(new CurrentWeatherTask(app, wrong, false)));
        // The favourite form takes a place name and true, and its failure is reported as
        // "favorite" rather than "current".
        assertEquals("favorite", errorOf(new CurrentWeatherTask(app, "Pune", wrong, true)));
        assertEquals("forecast", errorOf(new ForecastTask(app, "Pune", wrong)));
        assertEquals("forecast", errorOf(new DailyForecastTask(app, "Pune", wrong)));
    }
}
