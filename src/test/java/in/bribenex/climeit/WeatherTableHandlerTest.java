/*
 * Robolectric tests of WeatherTableHandler: each writes current, favourite, forecast or
 * favourite-place rows, then reads them back through the handler's count and getter methods. A
 * second handler built with the extra argument 1 holds its own forecast rows. The clear test shows
 * these are kept apart from the default handler's, and that each kind of clear sends its own
 * broadcast.
 */
package in.bribenex.climeit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherTableHandlerTest {

    private Application app;
    private WeatherTableHandler table;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        table = new WeatherTableHandler(app);
    }

    private static WeatherRecord current(String time, String place) {
        // Nine strings fill a current or favourite record; only time and place vary, so the tests
        // tell rows apart by these two.
        return new WeatherRecord(time, place, "20", "800", "clear sky", "2", "90", "0", "1");
    }

    private static WeatherRecord forecast(String time) {
        // Eight strings make a forecast record, always for Pune; only its time varies.
        return new WeatherRecord(time, "Pune", "20", "800", "Clear", "clear sky", "2", "90");
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
        // Clearing means the next call returns only the actions sent after this one, which is why
        // the clear test calls it once to drop the broadcasts of its saves.
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }

    /** Replace: current weather keeps one row, favourite weather one row per place. */
    @Test
    public void addReplacesEarlierRows() {
        table.addCurrentWeather(current("1", "Pune"));
        table.addCurrentWeather(current("2", "London"));
        assertEquals(1, table.countCurrent());
        assertEquals("London", table.getCurrentWeather().getPlaceName());

        table.addFavoriteWeather(current("1", "Pune"));
        table.addFavoriteWeather(current("2", "London"));
        // The third row for Pune replaces the first: the count stays 2 and Pune's time reads back
        // as "3", not "1".
        table.addFavoriteWeather(current("3", "Pune"));
        assertEquals(2, table.countFavoriteWeather());
        assertEquals("3", table.getFavoriteTimeByName("Pune"));
    }

    /** Clear: each table is emptied and its update is broadcast, hourly and daily apart. */
    @Test
    public void clearEmptiesTablesAndBroadcasts() {
        WeatherTableHandler hourly = new WeatherTableHandler(app, 1);
        table.addCurrentWeather(current("1", "Pune"));
        table.saveForecasts(Arrays.asList(forecast("1")));
        hourly.saveForecasts(Arrays.asList(forecast("1")));
        broadcasts();

        table.clearCurrent();
        hourly.clearForecast();
        assertEquals(Arrays.asList("current_weather_update", "hourly_weather_update"), broadcasts());
        assertEquals(0, table.countCurrent());
        assertEquals(0, hourly.countForecast());
        // The default handler's forecast row survives clearing the hourly handler, so the two
        // tables are separate.
        assertEquals(1, table.countForecast());
        table.clearForecast();
        assertEquals(Arrays.asList("daily_weather_update"), broadcasts());
        assertEquals(0, table.countForecast());
    }

    /** Purge: forecast rows before the time are dropped, the rest read back. */
    @Test
    public void purgeDropsRowsBeforeTime() {
        table.saveForecasts(Arrays.asList(forecast("100"), forecast("200"), forecast("300")));
        List<String> times = new ArrayList<>();
        // Rows come back as Object and are cast. Purging at 200 keeps the row at exactly 200, so
        // only times strictly before the limit go.
        for (Object record : table.getForecastsAfterPurge(200)) times.add(((WeatherRecord) record).getTimeMillis());
        assertEquals(Arrays.asList("200", "300"), times);
        assertEquals(2, table.countForecast());
    }

    /** Favourite places: a repeat is ignored; deleting a place drops its weather row too. */
    @Test
    public void favouritePlacesIgnoreRepeatsAndDeleteWithWeather() {
        table.addFavoritePlace("Pune");
        // The repeat adds nothing: the list below holds Pune once.
        table.addFavoritePlace("Pune");
        table.addFavoritePlace("London");
        table.addFavoriteWeather(current("1", "Pune"));
        table.addFavoriteWeather(current("1", "London"));
        assertEquals(Arrays.asList("Pune", "London"), table.getFavoritePlaces());

        table.deleteFavoritePlace("Pune");
        assertEquals(Arrays.asList("London"), table.getFavoritePlaces());
        assertEquals(1, table.countFavoriteWeather());
        // Null means Pune's weather row went with the place.
        assertEquals(null, table.getFavoriteTimeByName("Pune"));
    }
}
