/*
 * Robolectric tests of the favourites tab of WeatherPanel. Each test opens the panel through
 * TestSupport, moves the view pager to the third page and settles pending work. It then checks the
 * favourites list, its swipe spinner and the WeatherTableHandler rows the tab reads and writes.
 * Geocoding runs through SlowGeocoder, which passes lookups to TestSupport.DeviceGeocoder but
 * stalls for a second on a name it cannot resolve, so a failed lookup can still be running when
 * the weather requests end.
 */
package in.bribenex.climeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FavoriteTabTest.SlowGeocoder.class)
public class FavoriteTabTest {
    /**
     * The table handlers built from this context and the panel opened in open() share one
     * database, so rows stored before open() are the ones the tab lists.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device geocoder, taking a second to find nothing, as a network lookup may. */
    @Implements(Geocoder.class)
    public static class SlowGeocoder {
        /**
         * Does the actual lookups; the shadow only adds the delay on an empty result.
         */
        private final TestSupport.DeviceGeocoder device = new TestSupport.DeviceGeocoder();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws InterruptedException {
            List<Address> found = device.getFromLocationName(name, maxResults);
            // Sleeps only when nothing was found, so known places answer at once while an
            // unresolvable name holds its lookup open for a second.
            if (found.isEmpty()) Thread.sleep(1000);
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Reverse lookups pass straight through, with no delay.
            return device.getFromLocation(latitude, longitude, maxResults);
        }
    }

    private WeatherPanel open() throws Exception {
        // Index 2 is the third pager page, which holds the favourites views; settling afterwards
        // lets the work started by showing it run before the caller inspects the tab.
        WeatherPanel p = TestSupport.openPanel(true, false).get();
        ((ViewPager) p.findViewById(R.id.wp_view_pager)).setCurrentItem(2);
        TestSupport.settle();
        return p;
    }

    /**
     * Works only for views that are TextViews; any other view type throws ClassCastException at
     * the cast.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets this test's requests finish, so none writes or broadcasts into the next test. */
    @After
    public void finishRequests() throws Exception {
        TestSupport.settle();
    }

    /** Stale favourites are fetched and listed with capitalised descriptions; a fresh one is kept; delete removes a place everywhere. */
    @Test
    public void listsRefreshesAndDeletesFavorites() throws Exception {
        // Pune gets no stored weather and must be fetched; London gets a record stamped now, which
        // the tab is expected to keep rather than refetch.
        WeatherTableHandler table = new WeatherTableHandler(app);
        table.addFavoritePlace("Pune");
        table.addFavoritePlace("London");
        // The current time as text serves as the record id and both of its time fields; a refetch
        // would replace it, which the first assertion after the wait would catch.
        String kept = String.valueOf(System.currentTimeMillis());
        table.addFavoriteWeather(new WeatherRecord(kept, "London", "11", "803", "kept as is", "3", "90", kept, kept));
        WeatherPanel p = open();
        RecyclerView list = p.findViewById(R.id.favorite_recycler);
        SwipeRefreshLayout swipe = p.findViewById(R.id.favorite_swipe_refresh);
        // Checking getChildCount as well as the adapter count makes sure both row views exist
        // before getChildAt is used below.
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && !swipe.isRefreshing() && list.getChildCount() == 2);
        assertEquals(kept, table.getFavoriteTimeByName("London"));
        assertEquals(View.GONE, p.findViewById(R.id.no_favorite_error).getVisibility());
        // Row order is not fixed, so the Pune row is picked by its title and London is taken as
        // the other row.
        View pune = list.getChildAt(text(list.getChildAt(0), R.id.favorite_title).equals("Pune") ? 0 : 1);
        View london = list.getChildAt(pune == list.getChildAt(0) ? 1 : 0);
        assertEquals("Kept As Is", text(london, R.id.favorite_weather));
        // The expected text comes from the stored record at index 1, which the test takes to be
        // Pune's fetched record following London's, so no fixed description is needed.
        assertEquals(WordUtils.capitalize(((WeatherRecord) table.getFavoriteWeathers().get(1)).getDescription()), text(pune, R.id.favorite_weather));
        // Deleting London must update the adapter at once and remove the place, its time and its
        // weather row, leaving only Pune's weather row.
        london.findViewById(R.id.favorite_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Pune"), table.getFavoritePlaces());
        assertNull(table.getFavoriteTimeByName("London"));
        assertEquals(1, table.countFavoriteWeather());
    }

    /** No favourites show the empty state; each tab's ad shows once loaded; a request error stops the spinner. */
    @Test
    public void showsEmptyStateAdsAndStopsOnError() throws Exception {
        WeatherPanel p = open();
        // No favourites are stored, yet all three tabs' ad views must already be visible after
        // open().
        for (int id : new int[] {R.id.ads_current_fragment, R.id.ads_forecast_fragment, R.id.ads_favorite_fragment})
            assertEquals(View.VISIBLE, p.findViewById(id).getVisibility());
        SwipeRefreshLayout swipe = p.findViewById(R.id.favorite_swipe_refresh);
        assertEquals(View.VISIBLE, p.findViewById(R.id.no_favorite_error).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.favorite_recycler).getVisibility());
        assertFalse(swipe.isRefreshing());
        // The spinner is turned on by hand; delivery of the broadcast needs the looper to run, so
        // settle comes before the check.
        swipe.setRefreshing(true);
        app.sendBroadcast(new Intent("error_in_request").putExtra("error_extra", "favorite"));
        TestSupport.settle();
        assertFalse(swipe.isRefreshing());
    }

    /** The spinner stops even when the requests end while a later place is still being looked up. */
    @Test
    public void stopsSpinnerAfterSlowLookup() throws Exception {
        WeatherTableHandler table = new WeatherTableHandler(app);
        // Pune and London resolve, while the last name is expected to find nothing and stall in
        // SlowGeocoder.
        for (String place : new String[] {"Pune", "London", "Zanzibar"}) table.addFavoritePlace(place);
        SwipeRefreshLayout swipe = open().findViewById(R.id.favorite_swipe_refresh);
        TestSupport.await(() -> !swipe.isRefreshing());
        // Only the two resolved places get weather rows, yet the spinner must already be off.
        assertEquals(2, table.countFavoriteWeather());
    }
}
