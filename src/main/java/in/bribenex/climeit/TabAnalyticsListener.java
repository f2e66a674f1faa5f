/*
 * Sends one analytics event per tab selection, always with category "Fragments" and an action
 * naming the tab: position 0 weather, 1 forecast and 2 favorites. Any other position sends
 * nothing.
 */
package in.bribenex.climeit;

import android.support.v4.view.ViewPager;

class TabAnalyticsListener extends ViewPager.SimpleOnPageChangeListener {

    WeatherPanel panel;

    TabAnalyticsListener(WeatherPanel panel){
        this.panel = panel;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The application object is cast to Analytics, so the app must run with that Application
        // class or this throws ClassCastException.
        com.google.android.gms.analytics.Tracker tracker = ((Analytics)panel.getApplication()).getTracker();
        switch(position){
            case 0: tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setAction("Weather Fragment").setCategory("Fragments").build());
                break;
            case 1: tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setAction("Forecast Fragment").setCategory("Fragments").build());
                break;
            case 2: tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setAction("Favorite Fragment").setCategory("Fragments").build());
                break;
        }
    }
}
