/*
 * Stand-in for Google Play services' ads library: AdListener, the callbacks of an AdView.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The ad has loaded. Does nothing here; subclasses call it first.
     */
    public void onAdLoaded() {
    }
}
