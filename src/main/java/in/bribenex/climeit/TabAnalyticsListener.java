package in.bribenex.climeit;

import android.support.v4.view.du;

class TabAnalyticsListener extends du {

    WeatherPanel panel;

    TabAnalyticsListener(WeatherPanel panel){
        this.panel = panel;
    }

    @Override
    public void b(int position) {
        super.b(position);
        // The application object must be an Analytics, or this cast throws ClassCastException.
        com.google.android.gms.analytics.r tracker = ((Analytics)panel.getApplication()).getTracker();
        // Only positions 0, 1 and 2 are reported, each with its tab label and "Fragments"; any
        // other position sends nothing.
        switch(position){
            case 0: tracker.a(new com.google.android.gms.analytics.l().b("Weather Fragment").a("Fragments").a());
                break;
            case 1: tracker.a(new com.google.android.gms.analytics.l().b("Forecast Fragment").a("Fragments").a());
                break;
            case 2: tracker.a(new com.google.android.gms.analytics.l().b("Favorite Fragment").a("Fragments").a());
                break;
        }
    }
}
