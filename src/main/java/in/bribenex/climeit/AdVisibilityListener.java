/*
 * Makes the fragment's ad view visible only once an ad has loaded; until then its visibility is
 * whatever the fragment set.
 */
package in.bribenex.climeit;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdVisibilityListener extends AdListener {
    final CurrentWeatherFragment fragment;

    AdVisibilityListener(CurrentWeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        fragment.adView.setVisibility(View.VISIBLE);
    }
}
