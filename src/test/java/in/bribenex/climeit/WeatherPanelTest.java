/*
 * Robolectric tests of WeatherPanel against StubServer and the DeviceGeocoder shadow: tabs, GPS
 * fixes, the location-settings round trip, search, suggestions and favourites. setUp starts the
 * server, grants location permission and enables the GPS provider, and a test that needs otherwise
 * undoes this before building the panel. panel builds the activity and settles its start-up
 * requests, and fix delivers a simulated GPS location. The @After settle drains background
 * requests so none leaks into the next test.
 */
package in.bribenex.climeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.DeviceGeocoder.class)
public class WeatherPanelTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Shadow of the location manager, used to enable the GPS provider and to push simulated fixes.
     */
    private final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private StubServer server;

    /** Lets this test's requests finish, so none writes or broadcasts into the next test. */
    @After
    public void finishRequests() throws Exception {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission and GPS both on, the panel starts location updates when built.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private WeatherPanel panel() throws InterruptedException {
        WeatherPanel panel = Robolectric.buildActivity(WeatherPanel.class).setup().get();
        // Settling lets the requests fired at start-up finish before the test inspects or changes
        // state.
        TestSupport.settle();
        return panel;
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        gps.simulateLocation(location);
        // Runs the location callbacks posted to the main looper, so the fix is handled before fix
        // returns.
        ShadowLooper.idleMainLooper();
    }

    private float latitude() {
        // The default 0 means no fix has been stored; tests use it to show a fix was ignored.
        return prefs.getFloat(app.getString(R.string.sp_latitude), 0);
    }

    private SharedPreferences gcm() {
        // The private preferences file where GCMIntentService stores its registration token.
        return app.getSharedPreferences(app.getString(R.string.gcm_shared_preference), Context.MODE_PRIVATE);
    }

    private void awaitCurrentPlace(String place) throws InterruptedException {
        TestSupport.await(() -> TestSupport.currentPlaceIs(place));
    }

    private static void tap(ListView list) {
        // Clicks position 0 with a row built by the adapter itself, so only the first item is ever
        // tapped.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** The toolbar, the three titled tabs and a tab change's analytics event. */
    @Test
    public void showsTabsAndTracksTabChange() throws Exception {
        WeatherPanel panel = panel();
        assertTrue(panel.findViewById(R.id.wp_toolbar) instanceof Toolbar);
        ViewPager pager = panel.findViewById(R.id.wp_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The three titles are joined with spaces so one assert checks their order.
        assertEquals("Weather Forecast Favourites", pager.getAdapter().getPageTitle(0) + " "
                + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(2);
        TestSupport.settle();
        // Page 2 is the favourites tab; the change is checked through log lines under the Tracker
        // tag.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("Favorite Fragment")));
    }

    /** A GPS fix is stored, broadcast as location_updated and registered with the push server. */
    @Test
    public void storesBroadcastsAndRegistersDeviceFix() throws Exception {
        // handleIntent runs the service synchronously, so the token is stored and registered
        // before the next line.
        Robolectric.buildIntentService(GCMIntentService.class, new Intent()).create().handleIntent();
        String token = gcm().getString(app.getString(R.string.gcm_registration_token), "");
        assertTrue(server.isRegistered(token));
        panel();
        // 18.52, 73.85 lies within 0.5 degrees of the Pune entry, so reverse geocoding finds Pune.
        fix(18.52, 73.85);
        assertEquals(18.52f, latitude(), 1e-4f);
        assertEquals(73.85f, prefs.getFloat(app.getString(R.string.sp_longitude), 0), 1e-4f);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "location_updated".equals(i.getAction())));
        // The server receives locality, admin area and country joined with ", ".
        TestSupport.await(() -> "Pune, Maharashtra, India".equals(server.locationOf(token)));
    }

    /** With GPS off the location settings open for result 100, whose return starts the updates. */
    @Test
    public void disabledGpsOpensSettingsWhoseResultStartsUpdates() throws Exception {
        // Both permission and GPS are off, so building the panel opens the location settings
        // instead of starting updates.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WeatherPanel panel = panel();
        ShadowActivity.IntentForResult settings = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(100, settings.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(18.52, 73.85);
        // A fix before the settings result is still not stored, because updates start only when
        // that result returns.
        assertEquals(0f, latitude(), 0f);
        // The result arrives with permission and GPS both on again, so the panel now starts
        // updates.
        shadowOf(panel).receiveResult(settings.intent, Activity.RESULT_OK, null);
        TestSupport.settle();
        fix(18.52, 73.85);
        assertEquals(18.52f, latitude(), 1e-4f);
    }

    /** Typing lists matching favourites and server suggestions; a tapped suggestion shows its weather. */
    @Test
    public void typingSuggestsAndTappedSuggestionShowsWeather() throws Exception {
        new WeatherTableHandler(app).addFavoritePlace("Pune");
        new WeatherTableHandler(app).addFavoritePlace("London");
        WeatherPanel panel = panel();
        panel.searchInput.setText("Lo");
        // Of the two favourites only London matches "Lo".
        assertEquals(1, panel.favoriteSuggestionList.getAdapter().getCount());
        assertEquals(View.VISIBLE, panel.favoriteSuggestionList.getVisibility());
        // Server suggestions arrive asynchronously, and the adapter stays null until the first
        // reply.
        TestSupport.await(() -> panel.searchSuggestionList.getAdapter() != null && panel.searchSuggestionList.getAdapter().getCount() == 1);
        tap(panel.searchSuggestionList);
        // The tapped "London,England" starts with the geocoder key London, so the weather,
        // coordinates (51.5074) and the new favourite all come from that entry.
        awaitCurrentPlace("London,England");
        assertEquals("London,England", prefs.getString(app.getString(R.string.sp_last_search_location), ""));
        assertEquals(51.5074f, latitude(), 1e-4f);
        assertTrue(new WeatherTableHandler(app).getFavoritePlaces().contains("London,England"));
    }

    /** A suggestion row reused for a place without a comma drops the earlier second line. */
    @Test
    public void reusedSuggestionRowDropsEarlierSecondLine() {
        SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(app, Arrays.asList("London,England", "Pune"));
        View row = adapter.getView(0, null, null);
        // Passing the first row as convertView makes the adapter reuse it for "Pune".
        adapter.getView(1, row, null);
        TextView subMain = row.findViewById(R.id.asrs_sub_main);
        assertEquals(View.GONE, subMain.getVisibility());
        assertEquals("", subMain.getText().toString());
    }

    /** A tapped favourite shows the weather of that place. */
    @Test
    public void tappedFavouriteShowsWeather() throws Exception {
        new WeatherTableHandler(app).addFavoritePlace("Pune");
        WeatherPanel panel = panel();
        panel.searchInput.setText("Pu");
        tap(panel.favoriteSuggestionList);
        awaitCurrentPlace("Pune");
        // Tapping a favourite hides the favourites list.
        assertEquals(View.GONE, panel.favoriteSuggestionList.getVisibility());
    }

    /** The keyboard search shows the place and keeps it, device fixes wait until the close button. */
    @Test
    public void keyboardSearchHoldsPlaceUntilClosed() throws Exception {
        WeatherPanel panel = panel();
        shadowOf(panel).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.wp_search_panel).getVisibility());
        panel.searchInput.setText("Pune");
        // IME_ACTION_SEARCH submits the text just as the keyboard's search key would.
        panel.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, panel.findViewById(R.id.wp_search_panel).getVisibility());
        awaitCurrentPlace("Pune");
        assertTrue(new WeatherTableHandler(app).getFavoritePlaces().contains("Pune"));
        fix(51.50, -0.12);
        // While a searched place is held, the London fix is ignored and the latitude stays at
        // Pune's geocoded 18.5204.
        assertEquals(18.5204f, latitude(), 1e-4f);
        panel.findViewById(R.id.wp_search_close).performClick();
        TestSupport.settle();
        fix(51.50, -0.12);
        assertEquals(51.50f, latitude(), 1e-4f);
        // The default "?" shows the last search was written as "" rather than removed.
        assertEquals("", prefs.getString(app.getString(R.string.sp_last_search_location), "?"));
    }

    /** Non-matching favourites and an emptied field clear the lists; an unknown place is not found. */
    @Test
    public void mistypedSearchesClearListsOrAreNotFound() throws Exception {
        new WeatherTableHandler(app).addFavoritePlace("Pune");
        WeatherPanel panel = panel();
        panel.searchInput.setText("Pu");
        assertEquals(View.VISIBLE, panel.favoriteSuggestionList.getVisibility());
        panel.searchInput.setText("Lo");
        // Pune does not match "Lo", so the favourites list is hidden again.
        assertEquals(View.GONE, panel.favoriteSuggestionList.getVisibility());
        TestSupport.await(() -> panel.searchSuggestionList.getAdapter() != null
                && "London,England".equals(panel.searchSuggestionList.getAdapter().getItem(0)));
        panel.searchInput.setText("");
        // Settling lets any suggestion reply already in flight land before the lists are checked.
        TestSupport.settle();
        assertEquals(View.GONE, panel.searchSuggestionList.getVisibility());
        assertEquals(0, panel.searchSuggestionList.getAdapter().getCount());
        panel.searchInput.setText("Atlantis");
        panel.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Atlantis is not in DeviceGeocoder.PLACES, so the lookup is empty and nothing is stored
        // (latitude stays 0).
        assertEquals("Place not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0f, latitude(), 0f);
    }
}
