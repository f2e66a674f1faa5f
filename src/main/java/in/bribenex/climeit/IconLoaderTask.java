package in.bribenex.climeit;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The backdrop, icon and sun times are fixed at construction. The fragment's helper and context are
 * read only when run() executes.
 */
class IconLoaderTask implements Runnable {
    final CurrentWeatherFragment fragment;
    final RelativeLayout backdrop;
    final ImageView icon;
    final String sunriseTime;
    final String sunsetTime;

    IconLoaderTask(CurrentWeatherFragment fragment, RelativeLayout backdrop, ImageView icon, String sunriseTime, String sunsetTime) {
        this.fragment = fragment;
        this.backdrop = backdrop;
        this.icon = icon;
        this.sunriseTime = sunriseTime;
        this.sunsetTime = sunsetTime;
    }

    @Override
    public void run() {
        fragment.iconHelper.setSunDisplay(fragment.context, backdrop, icon, sunriseTime, sunsetTime);
    }
}
