/*
 * Stand-in for Google Play services' ads library: AdView, the banner view the fragments' layouts
 * hold. There is no ad network here: it shows a plain grey placeholder and serves a blank ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        // A banner's height, so that the placeholder shows in a wrap_content layout.
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Loads an ad for the request. The blank ad is ready at once: the listener set by the time the
     * main thread runs the posted call is told the ad has loaded.
     */
    public void loadAd(AdRequest request) {
        // The request is ignored and no ad size or unit id is checked, unlike the real AdView,
        // which throws when those are unset.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
