package in.bribenex.climeit;

import android.support.v4.widget.SwipeRefreshLayout;

/** This class is used to perform different actions after the user performs an swipe gesture.
 *  The listener is mainly used to update the forecast.
 */

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ForecastFragment forecast;

    RefreshListener(ForecastFragment forecastFragment) {
        forecast = forecastFragment;
    }

    /**
     * A swipe reuses the saved coordinates rather than a new location fix.
     */
    @Override
    public void onRefresh() {
        forecast.swipeRefresh.setRefreshing(true);
        forecast.loadSavedLocationForecast();
    }
}
