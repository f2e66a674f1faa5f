/*
 * For any broadcast it receives, stops the fragment's refresh spinner and redraws its weather
 * views; the intent's action and extras are never read.
 */
package in.bribenex.climeit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {
    final CurrentWeatherFragment fragment;

    RefreshReceiver(CurrentWeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.swipeRefresh.setRefreshing(false);
        fragment.updateWeatherViews();
    }
}
