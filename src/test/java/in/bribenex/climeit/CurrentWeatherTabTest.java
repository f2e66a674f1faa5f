package in.bribenex.climeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.DeviceGeocoder.class)
public class CurrentWeatherTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static SwipeRefreshLayout swipe(Activity a) {
        return a.findViewById(R.id.current_swipe_refresh);
    }

    private WeatherRecord record() {
        return new WeatherTableHandler(app).getCurrentWeather();
    }

    private void loaded(Activity a) throws Exception {
        SwipeRefreshLayout forecast = a.findViewById(R.id.forecast_swipe_refresh);
        TestSupport.await(() -> record() != null && !swipe(a).isRefreshing() && !forecast.isRefreshing());
    }

    /** Lets this test's requests finish, so none writes or broadcasts into the next test. */
    @After
    public void finishRequests() throws Exception {
        TestSupport.settle();
    }

    /** The weather of the stored location is fetched and shown, the spinner stops. */
    @Test
    public void showsWeatherOfStoredLocation() throws Exception {
        WeatherPanel p = TestSupport.openPanel(true, true).get();
        loaded(p);
        WeatherRecord r = record();
        assertEquals("Pune", r.getPlaceName());
        assertEquals(View.VISIBLE, shown(p, R.id.current_linear_layout));
        Map<String, String> titles = Map.of("802", "Scattered clouds", "803", "Broken clouds", "500", "Rain");
        assertEquals(titles.get(r.getWeatherCode()), text(p, R.id.description_title));
        assertEquals(Float.parseFloat(r.getWindSpeed()) < 2 ? "Calm" : "Light air", text(p, R.id.winds_desc));
        assertEquals("Last Updated Before : 0 Minutes", text(p, R.id.last_update_time));
        assertTrue(text(p, R.id.sun_text).startsWith("Time "));
    }

    /** Each value of the stored record reaches its view, the place the toolbar. */
    @Test
    public void showsStoredRecordInItsViews() throws Exception {
        long now = System.currentTimeMillis();
        new WeatherTableHandler(app).addCurrentWeather(new WeatherRecord(String.valueOf(now - 5400000), "Testville", "18",
                "800", "clear sky", "13", "350", String.valueOf(now - 3600000), String.valueOf(now + 9030000)));
        WeatherPanel p = TestSupport.openPanel(false, true).get();
        TestSupport.settle();
        assertEquals("Testville", ((Toolbar) p.findViewById(R.id.wp_toolbar)).getSubtitle().toString());
        assertEquals("Cool", text(p, R.id.feel_icon_desc));
        assertEquals("Fresh and cool.", text(p, R.id.feel_text));
        assertEquals("Clear sky", text(p, R.id.description_title));
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.weather_clear_day_description)).contains(text(p, R.id.description_text)));
        assertEquals("Gentle breeze", text(p, R.id.winds_desc));
        assertEquals("From the north", text(p, R.id.winds_direction));
        assertEquals(530f, p.findViewById(R.id.winds_director).getRotation(), 0f);
        assertEquals("Time left for Sunset : Around 2 Hrs 30 Mins", text(p, R.id.sun_text));
        assertEquals("Sweater", text(p, R.id.clothes_icon_desc));
        assertEquals("Cool. A sweater is enough.", text(p, R.id.clothes_text));
        assertEquals("Last Updated Before : 1 Hours 30 Minutes", text(p, R.id.last_update_time));
        assertFalse(swipe(p).isRefreshing());
    }

    /** No stored location shows the no-location state; a location without a record, the no-connection state. */
    @Test
    public void showsEmptyStates() throws Exception {
        ActivityController<WeatherPanel> c = TestSupport.openPanel(false, false);
        WeatherPanel p = c.get();
        assertEquals(View.VISIBLE, shown(p, R.id.no_location));
        assertEquals(View.GONE, shown(p, R.id.no_connection));
        assertEquals(View.GONE, shown(p, R.id.current_linear_layout));
        TestSupport.storeLocation(18.5204f, 73.8567f);
        c.pause().resume();
        assertEquals(View.GONE, shown(p, R.id.no_location));
        assertEquals(View.VISIBLE, shown(p, R.id.no_connection));
        assertFalse(swipe(p).isRefreshing());
    }

    /** A swipe asks again only for a moved place; the spinner stops when the new record is in. */
    @Test
    public void swipeRefreshes() throws Exception {
        WeatherPanel p = TestSupport.openPanel(true, true).get();
        loaded(p);
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe(p), "mListener");
        listener.onRefresh();
        assertFalse(swipe(p).isRefreshing());
        TestSupport.storeLocation(51.5074f, -0.1278f);
        listener.onRefresh();
        assertTrue(swipe(p).isRefreshing());
        TestSupport.await(() -> TestSupport.currentPlaceIs("London") && !swipe(p).isRefreshing());
        assertEquals(View.VISIBLE, shown(p, R.id.current_linear_layout));
    }

    /** A location_updated broadcast fetches the weather of the new location. */
    @Test
    public void reloadsOnLocationUpdate() throws Exception {
        WeatherPanel p = TestSupport.openPanel(true, true).get();
        loaded(p);
        TestSupport.storeLocation(51.5074f, -0.1278f);
        app.sendBroadcast(new Intent("location_updated"));
        TestSupport.await(() -> TestSupport.currentPlaceIs("London"));
        loaded(p);
        TestSupport.settle();
    }
}
