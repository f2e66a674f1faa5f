package in.bribenex.climeit;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The backdrop, icon and codes are fixed at construction. The fragment's helper and context are
 * read only when run() executes.
 */
class IconLoaderTask implements Runnable {
    final CurrentWeatherFragment fragment;
    final RelativeLayout backdrop;
    final ImageView icon;
    final String weatherCode;
    final String layoutMode;

    IconLoaderTask(CurrentWeatherFragment fragment, RelativeLayout backdrop, ImageView icon, String weatherCode, String layoutMode) {
        this.fragment = fragment;
        this.backdrop = backdrop;
        this.icon = icon;
        this.weatherCode = weatherCode;
        this.layoutMode = layoutMode;
    }

    @Override
    public void run() {
        fragment.iconHelper.setSunDisplay(fragment.context, backdrop, icon, weatherCode, layoutMode);
    }
}
