package in.bribenex.climeit;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

    WeatherPanel panel;

    SearchClickListener(WeatherPanel panel){
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.closeSearch();
        // Location updates restart only when panel.locationClient.isConnected() is true; otherwise
        // the search just closes.
        if(panel.locationClient.isConnected()){
            panel.locationMode = 1;
            panel.startLocationUpdates();
        }
    }
}
