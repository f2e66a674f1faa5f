/*
 * Robolectric tests of the forecast tab of WeatherPanel, run with TestSupport.DeviceGeocoder as
 * the geocoder. Some tests let the panel fetch forecasts for a stored location and read back the
 * rows saved through WeatherTableHandler. Others store 3-hourly (type 1) and daily (type 0) rows
 * directly, open the panel and check which rows are dropped, how they are grouped into per-day
 * ListViews and how they are labelled. Times are built relative to today with at(), so the
 * expectations hold on any run day; date headers are only checked within the current year.
 */
package in.bribenex.climeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
public class ForecastTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns today shifted by day days (negative for the past) at hour:00:00.000 local time;
     * at(1, 4) is tomorrow at 04:00. Adding to DAY_OF_YEAR rolls over month and year ends.
     */
    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Stores forecast rows (type 1: 3-hourly, 0: daily) at the given times. */
    private void store(int type, long... times) {
        List<WeatherRecord> rows = new ArrayList<>();
        // Each row differs only in its first argument, the time in milliseconds as text, which
        // getTimeMillis later returns.
        for (long t : times) rows.add(new WeatherRecord(String.valueOf(t), "Testville", "12", "500", "Rain", "light rain", "3", "90"));
        // The type passed to the handler selects the table the rows are saved to.
        new WeatherTableHandler(app, type).saveForecasts(rows);
    }

    private void storeCurrent() {
        // A current record stamped now; showsLaterDaysWithoutCurrentWeather and
        // outdatedForecastsShowNoConnection deliberately leave it out.
        long now = System.currentTimeMillis();
        new WeatherTableHandler(app).addCurrentWeather(new WeatherRecord(String.valueOf(now), "Testville", "12", "500",
                "light rain", "3", "90", String.valueOf(now), String.valueOf(now)));
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String cell(ListView list, int row, int id) {
        // Asks the adapter for a fresh view of position row, so cells can be read without the
        // ListView having laid out its children; position 0 is the header row in every list
        // checked here.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static SwipeRefreshLayout swipe(Activity a) {
        return a.findViewById(R.id.forecast_swipe_refresh);
    }

    /**
     * Guards header assertions, which are only made when the shifted day lies in the current year.
     */
    private static boolean sameYear(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    private String place(int type) {
        // The last stored row's place name shows which location the most recent save was for; an
        // empty table gives null.
        List<?> rows = new WeatherTableHandler(app, type).getForecastsAfterPurge(0);
        return rows.isEmpty() ? null : ((WeatherRecord) rows.get(rows.size() - 1)).getPlaceName();
    }

    /** Lets this test's requests finish, so none writes or broadcasts into the next test. */
    @After
    public void finishRequests() throws Exception {
        TestSupport.settle();
    }

    /** Both forecasts are fetched; the first day's list (today, or tomorrow once today's slots are over) and the later days show. */
    @Test
    public void showsForecastsOfStoredLocation() throws Exception {
        WeatherPanel p = TestSupport.openPanel(true, true).get();
        // Waits until fetching has stopped and the later-days list is shown.
        TestSupport.await(() -> !swipe(p).isRefreshing() && list(p, R.id.fc_other_day).getVisibility() == View.VISIBLE);
        assertEquals("Pune", place(1));
        assertEquals("Pune", place(0));
        ListView first = list(p, R.id.fc_first_day);
        // Item 0 is the header, so item 1 is the first slot, whose day decides between Today and
        // Tomorrow.
        long time = Long.parseLong(((WeatherRecord) first.getAdapter().getItem(1)).getTimeMillis());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        boolean today = sameYear(time) && day.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // The first list falls back to tomorrow once today's slots are gone; the header is not
        // checked when the slot falls in another year.
        if (today || sameYear(time)) assertEquals(today ? "Today" : "Tomorrow", cell(first, 0, R.id.list_view_header));
        assertTrue(list(p, R.id.fc_second_day).getCount() > 1);
        assertEquals("Coming days", cell(list(p, R.id.fc_other_day), 0, R.id.list_view_header));
        assertTrue(list(p, R.id.fc_other_day).getCount() > 1);
        TestSupport.settle();
    }

    /** Past slots dropped, days grouped, every other slot after today, descriptions capitalised, later days by date. */
    @Test
    public void groupsStoredForecastsByDay() throws Exception {
        // Trace: the slot from yesterday is dropped. Today's three slots plus a header make 4.
        // Tomorrow's five slots keep every other one (01:00, 07:00, 13:00), so 07:00 is item 2.
        // The day after has header plus one slot, 2. The stored count falls from 10 to 9.
        store(1, at(-1, 12), at(0, 1), at(0, 2), at(0, 3), at(1, 1), at(1, 4), at(1, 7), at(1, 10), at(1, 13), at(2, 6));
        // The daily row for today is left out of the later list, so its count is header plus two
        // days, 3, with day 5 as item 1.
        store(0, at(0, 12), at(5, 12), at(6, 12));
        storeCurrent();
        WeatherPanel p = TestSupport.openPanel(false, true).get();
        ListView first = list(p, R.id.fc_first_day);
        assertEquals(4, first.getCount());
        assertEquals("Today", cell(first, 0, R.id.list_view_header));
        assertEquals("01:00", cell(first, 1, R.id.wfa_time));
        assertEquals("Rain", cell(first, 1, R.id.wfa_weather_or_day));
        assertEquals("Light Rain", cell(first, 1, R.id.wfa_weather_desc));
        assertEquals(4, list(p, R.id.fc_second_day).getCount());
        assertEquals("07:00", cell(list(p, R.id.fc_second_day), 2, R.id.wfa_time));
        ListView third = list(p, R.id.fc_third_day);
        assertEquals(2, third.getCount());
        if (sameYear(at(2, 6))) assertEquals(new SimpleDateFormat("EEEE MMMM dd").format(at(2, 6)), cell(third, 0, R.id.list_view_header));
        ListView later = list(p, R.id.fc_other_day);
        assertEquals(3, later.getCount());
        assertEquals(new SimpleDateFormat("dd/MM").format(at(5, 12)), cell(later, 1, R.id.wfa_time));
        assertEquals(new SimpleDateFormat("EEEE").format(at(5, 12)), cell(later, 1, R.id.wfa_weather_or_day));
        // The toolbar subtitle is expected to show the first later day, day 5.
        assertEquals(new SimpleDateFormat("EEE, dd MMM").format(at(5, 12)), ((Toolbar) p.findViewById(R.id.wp_toolbar)).getSubtitle().toString());
        assertEquals(9, new WeatherTableHandler(app, 1).countForecast());
    }

    /** With no slot left today the first list holds the first forecast day instead of failing. */
    @Test
    public void startsWithFirstForecastDay() throws Exception {
        // Nothing is stored for today, so the first list shows all three of tomorrow's slots plus
        // a header, 4, and the second list shows the day after's one slot plus a header, 2.
        store(1, at(1, 6), at(1, 9), at(1, 12), at(2, 6));
        store(0, at(5, 12));
        storeCurrent();
        WeatherPanel p = TestSupport.openPanel(false, true).get();
        assertEquals(4, list(p, R.id.fc_first_day).getCount());
        assertEquals(2, list(p, R.id.fc_second_day).getCount());
    }

    /** Forecasts that are all in the past show the no-connection state instead of failing. */
    @Test
    public void outdatedForecastsShowNoConnection() throws Exception {
        // With every row in the past and no current record, the forecast layout must be hidden
        // rather than the grouping failing.
        store(1, at(-2, 12), at(-1, 12));
        store(0, at(-1, 12));
        WeatherPanel p = TestSupport.openPanel(false, true).get();
        assertEquals(View.VISIBLE, p.findViewById(R.id.no_connection_forecast).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.forecast_linear_layout).getVisibility());
    }

    /** The later days' list needs daily forecasts, not a current weather record. */
    @Test
    public void showsLaterDaysWithoutCurrentWeather() throws Exception {
        // The later list is header plus the two daily rows, 3, even though no current record
        // exists.
        store(1, at(0, 12), at(1, 12));
        store(0, at(5, 12), at(6, 12));
        WeatherPanel p = TestSupport.openPanel(false, true).get();
        assertEquals(View.VISIBLE, list(p, R.id.fc_other_day).getVisibility());
        assertEquals(3, list(p, R.id.fc_other_day).getCount());
    }

    /** No stored location shows the no-location state; a location without forecasts, the no-connection state. */
    @Test
    public void showsEmptyStates() throws Exception {
        // The controller is kept so the activity can be paused and resumed after a location is
        // stored.
        ActivityController<WeatherPanel> c = TestSupport.openPanel(false, false);
        WeatherPanel p = c.get();
        assertEquals(View.VISIBLE, p.findViewById(R.id.no_location_forecast).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.no_connection_forecast).getVisibility());
        // After the location is stored and the activity is cycled, the no-location view must give
        // way to no-connection, since no forecasts exist, with the spinner off.
        TestSupport.storeLocation(18.5204f, 73.8567f);
        c.pause().resume();
        assertEquals(View.GONE, p.findViewById(R.id.no_location_forecast).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.no_connection_forecast).getVisibility());
        assertFalse(swipe(p).isRefreshing());
    }

    /** A swipe after moving fetches the new place's forecasts and stops the spinner. */
    @Test
    public void swipeRefreshes() throws Exception {
        WeatherPanel p = TestSupport.openPanel(true, true).get();
        // Waits for the first fetch to save Pune rows in both tables before the location is moved.
        TestSupport.await(() -> !swipe(p).isRefreshing() && "Pune".equals(place(1)) && "Pune".equals(place(0)));
        TestSupport.storeLocation(51.5074f, -0.1278f);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe(p), "mListener")).onRefresh();
        assertTrue(swipe(p).isRefreshing());
        // Both tables must now end with London rows, which shows the refresh used the newly stored
        // location.
        TestSupport.await(() -> !swipe(p).isRefreshing() && "London".equals(place(1)) && "London".equals(place(0)));
        TestSupport.settle();
        assertEquals(View.VISIBLE, list(p, R.id.fc_first_day).getVisibility());
    }
}
