package in.bribenex.climeit;

import android.view.View;

/** A class used to show the adView on the screen when the ad listener callback is invoked.
 */

class AdLoadListener extends com.google.android.gms.ads.AdListener {
    final ForecastFragment forecast;

    AdLoadListener(ForecastFragment forecastFragment) {
        forecast = forecastFragment;
    }

    /**
     * The ad view becomes visible only when this callback runs. Nothing here hides it again.
     */
    @Override
    public void onAdLoaded(){
        super.onAdLoaded();
        forecast.adView.setVisibility(View.VISIBLE);
    }
}
