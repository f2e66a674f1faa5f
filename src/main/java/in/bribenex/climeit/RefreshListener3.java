package in.bribenex.climeit;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener3 implements SwipeRefreshLayout.OnRefreshListener {

    final FavoriteFragment fragment;

    RefreshListener3(FavoriteFragment favoriteFragment)
    {
        fragment = favoriteFragment;
    }

    @Override
    public void onRefresh() {
        fragment.refreshLayout.setRefreshing(true);
        WeatherRequester updater = new WeatherRequester(fragment.context);
        // The spinner is cleared here only when requestSavedPlaces() returns false; otherwise the
        // fragment's receivers clear it.
        if(!updater.requestSavedPlaces())
        {
            fragment.refreshLayout.setRefreshing(false);
        }
    }
}
