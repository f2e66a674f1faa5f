/*
 * Broadcast receiver that only stops the favourites fragment's pull-to-refresh spinner, so a
 * failed request does not leave it spinning.
 */
package in.bribenex.climeit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ErrorReceiver extends BroadcastReceiver
{
    final FavoriteFragment fragment;

    ErrorReceiver(FavoriteFragment favoriteFragment)
    {
        fragment = favoriteFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshLayout.setRefreshing(false);
    }
}
