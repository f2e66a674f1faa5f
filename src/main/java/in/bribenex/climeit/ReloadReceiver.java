/*
 * For any broadcast it receives, asks the fragment to request weather for a saved location,
 * leaving the spinner alone; the intent's contents are ignored.
 */
package in.bribenex.climeit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {
    final CurrentWeatherFragment fragment;

    ReloadReceiver(CurrentWeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.requestWeatherIfLocationSaved();
    }
}
