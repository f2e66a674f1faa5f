package in.bribenex.climeit;

import android.support.v4.widget.bo;

class RefreshListener3 implements bo {

    final FavoriteFragment fragment;

    RefreshListener3(FavoriteFragment ff)
    {
        fragment = ff;
    }

    @Override
    public void a() {
        fragment.refreshLayout.setRefreshing(true);
        FavoriteWeatherUpdater updater = new FavoriteWeatherUpdater(fragment.context);
        // The spinner is cleared here only when update() returns false; otherwise the fragment's
        // receivers clear it.
        if(!updater.update())
        {
            fragment.refreshLayout.setRefreshing(false);
        }
    }
}
