/*
 * Robolectric tests of WeatherHelper's mappings from temperature, weather code, wind speed and
 * angle, and sunrise and sunset times to drawables, texts and backgrounds. The feel and clothes
 * helpers pass null for every view except the title and read back only its text, so those
 * WeatherHelper methods must accept null for the other views. Each case is chosen at or just
 * beyond a band boundary, so moving any boundary by a hundredth of a degree or one unit fails a
 * test.
 */
package in.bribenex.climeit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherHelperTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own helper.
     */
    private final WeatherHelper helper = new WeatherHelper();

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private String feel(float temperature, int code) {
        TextView title = new TextView(context());
        // The final true is the same flag passed to getTemperatureEmoji below.
        helper.setTemperatureDisplay(context(), null, title, null, temperature, code, true);
        return title.getText().toString();
    }

    private String clothes(int code, float temperature) {
        TextView title = new TextView(context());
        helper.setApparelDisplay(context(), null, title, null, code, temperature);
        return title.getText().toString();
    }

    /** Temperature bands include their upper bound; rain, then snow, then alert codes come before temperature. */
    @Test
    public void temperatureBands() {
        // 10 gives freeze and 10.01 gives chilling, so 10 belongs to the colder band.
        assertEquals(R.drawable.emoji_freeze, helper.getTemperatureEmoji(10f, 800, true));
        assertEquals(R.drawable.emoji_chilling, helper.getTemperatureEmoji(10.01f, 800, true));
        assertEquals(R.drawable.emoji_pleasantly_warm, helper.getTemperatureEmoji(30f, 800, true));
        // At the same 30 degrees, code 804 gives the night form of the warm face where 800 gives
        // the plain one.
        assertEquals(R.drawable.emoji_pleasantly_warm_night, helper.getTemperatureEmoji(30f, 804, true));
        assertEquals(R.drawable.emoji_burnout, helper.getTemperatureEmoji(50.01f, 800, true));
        // Rain code 901 wins over a sub-zero temperature.
        assertEquals(R.drawable.emoji_raining, helper.getTemperatureEmoji(-5f, 901, true));
        assertEquals(R.drawable.emoji_chilling, helper.getTemperatureEmoji(40f, 699, true));
        assertEquals(R.drawable.emoji_alert, helper.getTemperatureEmoji(40f, 906, true));
        // Code 700 at -5 still gives subzero, so it does not win over temperature the way 906
        // does.
        assertEquals(R.drawable.emoji_subzero, helper.getTemperatureEmoji(-5f, 700, true));
        assertEquals("Freezing", feel(10f, 800));
        assertEquals("Chilly", feel(10.01f, 800));
        assertEquals("Scorching", feel(45.01f, 800));
        // Text labels follow the same order: 962 gives Rainy, 600 Snowy, 721 Weather alert, all at
        // 30 degrees.
        assertEquals("Rainy", feel(30f, 962));
        assertEquals("Snowy", feel(30f, 600));
        assertEquals("Weather alert", feel(30f, 721));
    }

    /** Clothes: drizzle before rain, snow, then temperature; alert codes are not special. */
    @Test
    public void clothesBands() {
        // At 35 degrees codes 300, 599 and 600 still give umbrella, raincoat and winter coat, so
        // the weather code is checked before temperature.
        assertEquals("Umbrella", clothes(300, 35f));
        assertEquals("Raincoat", clothes(599, 35f));
        assertEquals("Winter coat", clothes(600, 35f));
        assertEquals("Summer clothes", clothes(400, 30.01f));
        assertEquals("Everyday clothes", clothes(800, 20.01f));
        // Code 721 is not special, and 20 falls in the sweater band. With 20.01 giving everyday
        // clothes and 15.99 giving a coat, the band is [16, 20].
        assertEquals("Sweater", clothes(721, 20f));
        assertEquals("Sweater", clothes(800, 16f));
        assertEquals("Coat", clothes(800, 15.99f));
    }

    /** Wind speed bands exclude their upper bound; directions: N wraps past 345 and below 0, sector ends included. */
    @Test
    public void windBands() {
        TextView view = new TextView(context());
        // Speeds pair with bands by index. 1.99 is calm and 2 is light air, and 117.99 is a storm
        // while 118 is a hurricane, so each lower bound is included and each upper bound excluded.
        float[] speeds = {-1f, 1.99f, 2f, 7f, 13f, 20f, 31f, 40f, 51f, 62f, 75f, 88f, 103f, 117.99f, 118f};
        String[] bands = {"Calm", "Calm", "Light air", "Light breeze", "Gentle breeze", "Moderate breeze", "Fresh breeze",
                "Strong breeze", "Moderate gale", "Fresh gale", "Strong gale", "Whole gale", "Storm", "Storm", "Hurricane"};
        for (int i = 0; i < speeds.length; i++) {
            helper.setWindSpeedText(view, speeds[i]);
            assertEquals(bands[i], view.getText().toString());
        }
        // 15 is north and 15.1 north-east, and 75 is north-east and 75.1 east, so each sector
        // keeps its upper end. -10 and 345.1 both wrap to north.
        float[] angles = {-10f, 15f, 15.1f, 75f, 75.1f, 105f, 165f, 195f, 255f, 285f, 345f, 345.1f};
        String[] sectors = {"north", "north", "north-east", "north-east", "east", "east", "south-east", "south", "south-west",
                "west", "north-west", "north"};
        for (int i = 0; i < angles.length; i++) {
            helper.setWindDirectionText(view, angles[i]);
            assertEquals("From the " + sectors[i], view.getText().toString());
        }
        helper.setWindDirectionText(view, 90f);
        helper.setWindDirectionText(view, Float.NaN);
        // NaN leaves the text set by the earlier 90-degree call unchanged.
        assertEquals("From the east", view.getText().toString());
    }

    /** Weather texts: an unknown code gives nulls; clear sky picks its day or night descriptions. */
    @Test
    public void weatherTexts() {
        // An unknown code returns a two-element array of nulls, not null itself.
        assertArrayEquals(new String[2], helper.getWeatherTexts(context(), 999, true));
        String[] day = helper.getWeatherTexts(context(), 800, true);
        assertEquals("Clear sky", day[0]);
        // Any entry of the resource array is accepted, so the test does not depend on which
        // description is picked.
        assertTrue(Arrays.asList(context().getResources().getStringArray(R.array.weather_clear_day_description)).contains(day[1]));
        assertTrue(Arrays.asList(context().getResources().getStringArray(R.array.weather_clear_night_description))
                .contains(helper.getWeatherTexts(context(), 800, false)[1]));
        assertEquals("Scattered clouds", helper.getWeatherTexts(context(), 802, true)[0]);
    }

    /** Sun time left: to sunset by day; to the next sunrise by night, whether that sunrise is today's or tomorrow's. */
    @Test
    public void sunTimeLeft() {
        TextView view = new TextView(context());
        // now is read once and the helper reads its own clock later; the extra 30 s in the times
        // below leaves room for that gap.
        long now = System.currentTimeMillis();
        long hour = 3600000;
        // Sunrise an hour ago and sunset 2 h 30 min 30 s ahead means it is day, so the time left
        // counts to sunset: 2 Hrs 30 Mins.
        helper.setSunTimeLeft(context(), view, String.valueOf(now - hour), String.valueOf(now + 150 * 60000 + 30000));
        assertEquals("Time left for Sunset : Around 2 Hrs 30 Mins", view.getText().toString());
        // Both times have passed, so it is night. The expected 4 Hrs equals the given sunrise plus
        // 24 hours, less now.
        helper.setSunTimeLeft(context(), view, String.valueOf(now - 20 * hour + 30000), String.valueOf(now - 8 * hour));
        assertEquals("Time Left for Sunrise : Around 4 Hrs 0 Mins", view.getText().toString());
        // Sunrise still ahead today, so it is counted directly: 2 Hrs.
        helper.setSunTimeLeft(context(), view, String.valueOf(now + 2 * hour + 30000), String.valueOf(now + 14 * hour));
        assertEquals("Time Left for Sunrise : Around 2 Hrs 0 Mins", view.getText().toString());
    }

    /** Sun position: dawn, noon and dusk quarters of the day, night outside it, on a day or night background. */
    @Test
    public void sunDisplay() {
        long now = System.currentTimeMillis();
        long hour = 3600000;
        // Each pair is {sunrise, sunset} 12 hours apart, with now at 1, 5 and 11 hours into the
        // day, then an hour before sunrise.
        long[][] times = {{now - hour, now + 11 * hour}, {now - 5 * hour, now + 7 * hour}, {now - 11 * hour, now + hour}, {now + hour, now + 13 * hour}};
        int[] icons = {R.drawable.sun_dawn, R.drawable.sun_noon, R.drawable.sun_dusk, R.drawable.sun_night};
        for (int i = 0; i < times.length; i++) {
            RelativeLayout layout = new RelativeLayout(context());
            ImageView sun = new ImageView(context());
            helper.setSunDisplay(context(), layout, sun, String.valueOf(times[i][0]), String.valueOf(times[i][1]));
            // getCreatedFromResId tells which drawable resource was set on the view.
            assertEquals(icons[i], shadowOf(sun.getDrawable()).getCreatedFromResId());
            // The first three cases lie inside the day and get the day background; the last gets
            // the night one.
            assertEquals(i < 3 ? R.drawable.day_time : R.drawable.night_time, shadowOf(layout.getBackground()).getCreatedFromResId());
        }
    }
}
