/*
 * Helpers shared by the Robolectric tests. server starts StubServer on its default port, and
 * openPanel builds WeatherPanel after starting it, granting location permission, optionally
 * cutting the network and optionally storing Pune's coordinates. await polls the main looper and
 * AsyncTask's thread pool until a condition holds and all background requests have drained, and
 * settle waits only for the drain. DeviceGeocoder replaces Geocoder with lookups in a fixed
 * two-place table, so tests that name it in @Config get deterministic geocoding.
 */
package in.bribenex.climeit;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * Shared by the tests: the stand-in web server on the port strings.xml names, a geocoder for the
 * device (Robolectric's own does not look names up) and a wait that keeps the main looper turning.
 */
final class TestSupport {

    private TestSupport() {
    }

    static StubServer server() throws Exception {
        // Tests call this before building activities or requesters so their HTTP requests reach
        // StubServer.
        return StubServer.start(StubServer.DEFAULT_PORT);
    }

    /** Stores the location the tabs read, as WeatherPanel does for a fix. */
    static void storeLocation(float lat, float lon) {
        // commit writes synchronously, so the coordinates are stored before the activity that
        // reads them is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putFloat("sp_latitude", lat).putFloat("sp_longitude", lon).commit();
    }

    /** Builds WeatherPanel with the location permission granted, offline unless online, at Pune when located. */
    static ActivityController<WeatherPanel> openPanel(boolean online, boolean located) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A null active network makes the device look offline; WeatherRequesterTest shows that
        // requests then return false.
        if (!online) shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // These coordinates equal the Pune entry in DeviceGeocoder.PLACES, so a reverse lookup
        // near them finds Pune.
        if (located) storeLocation(18.5204f, 73.8567f);
        // Settling first means no request from earlier setup is still running when the activity
        // starts.
        settle();
        return Robolectric.buildActivity(WeatherPanel.class).setup();
    }

    /**
     * Idles the main looper until the condition holds and no request runs or waits to post its
     * result, so no write is under way when the looper is driven next; fails after ten seconds.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The cast exposes the active-thread count and queue that the loop below checks.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Wall-clock deadline ten seconds (10000 ms) ahead.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything posted to the main looper so far, including results that finished
            // requests have posted.
            ShadowLooper.idleMainLooper();
            // Executor idle and queue empty mean no request runs or waits. The final isIdle
            // catches a result posted after the idle above by a task that finished in between.
            if (condition.getAsBoolean() && requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowMainLooper().isIdle()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Sleeping 20 ms gives background threads time to progress, which allows about 500
            // turns before the deadline.
            Thread.sleep(20);
        }
    }

    /** Reads the current record once: false while a request has cleared it and not yet inserted. */
    static boolean currentPlaceIs(String place) {
        WeatherRecord record = new WeatherTableHandler(RuntimeEnvironment.getApplication()).getCurrentWeather();
        // A null record means the table is empty or has just been cleared; calling equals on place
        // also covers a null place name.
        return record != null && place.equals(record.getPlaceName());
    }

    /** Runs the main looper until the background requests have finished. */
    static void settle() throws InterruptedException {
        // An always-true condition makes await wait only for the requests and the looper to drain.
        await(() -> true);
    }

    static Address address(String locality, String adminArea, String country, double lat, double lon) {
        // Only locality, admin area, country and coordinates are set; the other Address fields
        // keep their defaults.
        Address address = new Address(Locale.getDefault());
        address.setLocality(locality);
        address.setAdminArea(adminArea);
        address.setCountryName(country);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    /** The device's geocoder: names and coordinates come from PLACES; use with @Config(shadows). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * A static map shared by every test. HashMap iteration order is not fixed, so the order of
         * several matches is not either.
         */
        static final Map<String, Address> PLACES = new HashMap<>();

        static {
            PLACES.put("Pune", address("Pune", "Maharashtra", "India", 18.5204, 73.8567));
            PLACES.put("London", address("London", "England", "United Kingdom", 51.5074, -0.1278));
        }

        @Implementation
        protected static boolean isPresent() {
            // Returning true lets code that checks Geocoder.isPresent go on to geocode.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Map.Entry<String, Address> place : PLACES.entrySet()) {
                // The name must start with a key. "London,England" and "Pune" match, "Lo" matches
                // nothing and "Atlantis" gives an empty list.
                if (name.startsWith(place.getKey())) found.add(place.getValue());
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address place : PLACES.values()) {
                // A box of 0.5 degrees each way. A fix at 18.52, 73.85 finds Pune and 51.50, -0.12
                // finds London.
                if (Math.abs(place.getLatitude() - latitude) < 0.5 && Math.abs(place.getLongitude() - longitude) < 0.5) found.add(place);
            }
            return found;
        }
    }
}
