/*
 * Stand-in for Google Play services' analytics library: Tracker, which sends hits. There is no
 * analytics server here: a hit is written to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";
    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /**
     * Logs the hit's parameters.
     */
    public void send(Map<String, String> hit) {
        Log.i(TAG, "hit (tracker 0x" + Integer.toHexString(configResId) + "): " + hit);
    }
}
