/*
 * Stand-in for Google Play services' analytics library: GoogleAnalytics, which hands out trackers.
 * There is no analytics server here.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * A tracker for the configuration in the given xml resource.
     */
    public Tracker newTracker(int xmlResId) {
        // Unlike the real library, the xml resource is never read.
        return new Tracker(xmlResId);
    }
}
