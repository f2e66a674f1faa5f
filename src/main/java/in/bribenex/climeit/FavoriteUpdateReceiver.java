/*
 * Handles the favourite weather update broadcast for the favourites fragment: it stops the refresh
 * spinner, then rebuilds the list from the database.
 */
package in.bribenex.climeit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FavoriteUpdateReceiver extends BroadcastReceiver {

    final FavoriteFragment fragment;

    FavoriteUpdateReceiver(FavoriteFragment favoriteFragment)
    {
        fragment = favoriteFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshLayout.setRefreshing(false);
        fragment.loadFavorites();
    }
}
