/*
 * Robolectric tests of the app's broadcast receivers: the error_in_request receiver, which clears
 * stored weather and coordinates by request type, and the connectivity receiver, which starts
 * GCMIntentService. setUp seeds one current row, one daily and one hourly forecast row, and both
 * pairs of coordinates. Each test can then read the whole stored state as one string and see
 * exactly what a broadcast removed.
 */
package in.bribenex.climeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        new WeatherTableHandler(app).addCurrentWeather(new WeatherRecord("1000", "Pune", "25", "800", "clear sky", "2", "90", "0", "1"));
        // Types 0 and 1 each receive one forecast row, giving the daily and hourly counts of 1.
        for (int type = 0; type < 2; type++)
            new WeatherTableHandler(app, type).saveForecasts(Collections.singletonList(new WeatherRecord("1000", "Pune", "25", "800", "Clear", "clear sky", "2", "90")));
        prefs.edit().putFloat("sp_latitude_c", 18.5f).putFloat("sp_longitude_c", 73.8f)
                .putFloat("sp_latitude_f", 18.5f).putFloat("sp_longitude_f", 73.8f).apply();
    }

    private void sendError(String type) {
        Intent intent = new Intent("error_in_request");
        // A null type puts the extra under no_internet instead of error_extra, so the receiver
        // sees a broadcast with no error type.
        intent.putExtra(type == null ? "no_internet" : "error_extra", type);
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // state is read.
        ShadowLooper.idleMainLooper();
    }

    /** Counts of current, daily and hourly rows, then the four stored coordinates. */
    private String state() {
        // After a current error this reads "0 1 1 0.0 0.0 18.5 73.8": the current coordinates come
        // back 0.0, not the -1 default, so they were set to zero rather than removed.
        return new WeatherTableHandler(app).countCurrent() + " " + new WeatherTableHandler(app).countForecast() + " "
                + new WeatherTableHandler(app, 1).countForecast() + " " + prefs.getFloat("sp_latitude_c", -1) + " "
                + prefs.getFloat("sp_longitude_c", -1) + " " + prefs.getFloat("sp_latitude_f", -1) + " " + prefs.getFloat("sp_longitude_f", -1);
    }

    /** A "current" error clears the current table and its coordinates only. */
    @Test
    public void currentErrorClearsCurrentWeather() {
        sendError("current");
        assertEquals("0 1 1 0.0 0.0 18.5 73.8", state());
    }

    /** A "forecast" error clears both forecast tables and their coordinates only. */
    @Test
    public void forecastErrorClearsBothForecasts() {
        sendError("forecast");
        assertEquals("1 0 0 18.5 73.8 0.0 0.0", state());
    }

    /** A favourite error or a broadcast without the extra changes nothing. */
    @Test
    public void otherOrMissingErrorChangesNothing() {
        sendError("favorite");
        sendError(null);
        assertEquals("1 1 1 18.5 73.8 18.5 73.8", state());
    }

    /** A connectivity change starts registration only when online and no token is stored. */
    @Test
    public void connectivityChangeStartsRegistrationWithoutToken() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // No token is stored and the default active network is connected, so registration must
        // start.
        app.sendBroadcast(change);
        ShadowLooper.idleMainLooper();
        assertEquals(GCMIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // getNextStartedService consumed the earlier start, so null below means no new one; a
        // stored token must prevent it.
        app.getSharedPreferences("gcm_shared_preference", Context.MODE_PRIVATE).edit().putString("gcm_registration_token", "t").apply();
        app.sendBroadcast(change);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        app.getSharedPreferences("gcm_shared_preference", Context.MODE_PRIVATE).edit().putString("gcm_registration_token", "").apply();
        // Once the token is empty again, having no active network must also prevent registration.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
