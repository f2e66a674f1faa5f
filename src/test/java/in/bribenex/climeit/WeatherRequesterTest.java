/*
 * Robolectric tests of when WeatherRequester fetches current, forecast and favourite weather
 * against StubServer. Each request method returns true only when it starts a fetch, and that
 * depends on how old the stored rows are, how far the new place is from the last one asked for,
 * the stored forecast date, and connectivity. When a fetch starts, the test waits for the stored
 * value to change, and the @After settle drains any request still running so it cannot write into
 * the next test.
 */
package in.bribenex.climeit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.DeviceGeocoder.class)
public class WeatherRequesterTest {

    private static final long MINUTE = 60000L;
    private Application app;
    private SharedPreferences prefs;
    private WeatherTableHandler table;
    private WeatherRequester requester;

    /** Lets this test's requests finish, so none writes or broadcasts into the next test. */
    @After
    public void finishRequests() throws Exception {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        table = new WeatherTableHandler(app);
        requester = new WeatherRequester(app);
    }

    private static Location at(double latitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(73.8567);
        return location;
    }

    private static WeatherRecord record(long time) {
        // The first field is the record's time in milliseconds as a string, which the tests
        // compare to detect a refresh.
        return new WeatherRecord(String.valueOf(time), "Pune", "20", "800", "clear sky", "2", "90", "0", "1");
    }

    private void storeCurrent(long age) {
        table.addCurrentWeather(record(System.currentTimeMillis() - age));
        // The _c keys hold the place of the last current-weather request. apply updates the
        // in-memory preferences at once, so the requester reads them straight away.
        prefs.edit().putFloat("sp_latitude_c", 18.5204f).putFloat("sp_longitude_c", 73.8567f).apply();
    }

    /** Waits for a new value, read once: a null while a request has cleared the row is no change. */
    private static void awaitChanged(String old, Supplier<String> read) throws InterruptedException {
        TestSupport.await(() -> {
            String now = read.get();
            // Comparing with the old value shows a new row was written rather than the old one
            // still being there.
            return now != null && !old.equals(now);
        });
    }

    private void awaitForecasts() throws InterruptedException {
        WeatherTableHandler hourly = new WeatherTableHandler(app, 1);
        // Waits until the two forecast tables hold 40 and 10 rows from the server's replies, then
        // empties them so a later wait starts from zero.
        TestSupport.await(() -> hourly.countForecast() == 40 && table.countForecast() == 10);
        hourly.clearForecast();
        table.clearForecast();
    }

    /** Current weather is asked again after 30 minutes. */
    @Test
    public void currentWeatherRequestedWhenStale() throws Exception {
        storeCurrent(29 * MINUTE);
        // 29 minutes old gives false and 31 gives true, so the threshold lies between them at 30
        // minutes.
        assertFalse(requester.requestCurrentWeather(at(18.5204)));
        storeCurrent(31 * MINUTE);
        // The old time is read before the request, so its replacement can be detected.
        String old = table.getCurrentTimeMillis();
        assertTrue(requester.requestCurrentWeather(at(18.5204)));
        awaitChanged(old, table::getCurrentTimeMillis);
    }

    /** Current weather is asked again when the place is over 2.5 km from the last one asked for. */
    @Test
    public void currentWeatherRequestedWhenMovedFar() throws Exception {
        storeCurrent(5 * MINUTE);
        String old = table.getCurrentTimeMillis();
        // 18.5384 is 0.018 degrees north, about 2.0 km (0.018 × 111 km), so there is no request;
        // 18.5654 is 0.045 degrees, about 5.0 km, so it is requested.
        assertFalse(requester.requestCurrentWeather(at(18.5384)));
        assertTrue(requester.requestCurrentWeather(at(18.5654)));
        awaitChanged(old, table::getCurrentTimeMillis);
    }

    /** Favourite places are asked again only when stale and found by the geocoder. */
    @Test
    public void savedPlacesRequestedWhenStaleAndFound() throws Exception {
        table.addFavoritePlace("Pune");
        // Atlantis is not found by the geocoder; only Pune can be refreshed.
        table.addFavoritePlace("Atlantis");
        table.addFavoriteWeather(record(System.currentTimeMillis() - 29 * MINUTE));
        // The only favourite row is 29 minutes old, so nothing is requested.
        assertFalse(requester.requestSavedPlaces());
        String old = String.valueOf(System.currentTimeMillis() - 31 * MINUTE);
        table.addFavoriteWeather(record(Long.parseLong(old)));
        // Now 31 minutes old, so Pune is requested, and its stored time must change from old.
        assertTrue(requester.requestSavedPlaces());
        awaitChanged(old, () -> table.getFavoriteTimeByName("Pune"));
    }

    /** Forecasts are asked again on another day or year, once a day at one place. */
    @Test
    public void forecastRequestedOnDayChange() throws Exception {
        prefs.edit().putFloat("sp_latitude_f", 18.5204f).putFloat("sp_longitude_f", 73.8567f)
                .putLong("sp_forecast_date", System.currentTimeMillis()).apply();
        // A forecast dated today at the same place gives false.
        assertFalse(requester.requestForecastWeather(at(18.5204)));

        Calendar date = Calendar.getInstance();
        int day = date.get(Calendar.DAY_OF_YEAR);
        date.add(Calendar.YEAR, -4);
        // The same day of the year four years back differs only in the year. A leap year four
        // years earlier keeps day 366 valid.
        date.set(Calendar.DAY_OF_YEAR, day);
        prefs.edit().putLong("sp_forecast_date", date.getTimeInMillis()).apply();
        assertTrue(requester.requestForecastWeather(at(18.5204)));
        awaitForecasts();
        // The fetch has stored today's date, so a second request the same day gives false.
        assertFalse(requester.requestForecastWeather(at(18.5204)));

        date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -1);
        prefs.edit().putLong("sp_forecast_date", date.getTimeInMillis()).apply();
        // Yesterday's date triggers a new fetch.
        assertTrue(requester.requestForecastWeather(at(18.5204)));
        awaitForecasts();
    }

    /** Offline, nothing is requested. */
    @Test
    public void offlineRequestsNothing() {
        // With no active network all three methods return false, even with a favourite stored and
        // no current record.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        table.addFavoritePlace("Pune");
        assertFalse(requester.requestCurrentWeather(at(18.5204)));
        assertFalse(requester.requestForecastWeather(at(18.5204)));
        assertFalse(requester.requestSavedPlaces());
    }
}
