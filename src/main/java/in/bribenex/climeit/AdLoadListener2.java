/*
 * Listens for banner ad loading on the favourites fragment and makes the fragment's ad view
 * visible once an ad arrives.
 */
package in.bribenex.climeit;

import android.view.View;

class AdLoadListener2 extends com.google.android.gms.ads.AdListener {

    final FavoriteFragment fragment;

    AdLoadListener2(FavoriteFragment favoriteFragment)
    {
        fragment = favoriteFragment;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        fragment.adView.setVisibility(View.VISIBLE);
    }
}
