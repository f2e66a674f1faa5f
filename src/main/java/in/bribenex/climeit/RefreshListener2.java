/*
 * Answers a swipe-to-refresh gesture by turning on the fragment's spinner and asking it to request
 * weather if a location is saved.
 */
package in.bribenex.climeit;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener2 implements SwipeRefreshLayout.OnRefreshListener {
    final CurrentWeatherFragment fragment;

    RefreshListener2(CurrentWeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.swipeRefresh.setRefreshing(true);
        fragment.requestWeatherIfLocationSaved();
    }
}
