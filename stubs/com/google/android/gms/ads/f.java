/*
 * Stand-in for Google Play services' ads library: the builder of an ad request (d_2).
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class f {
    private final List<String> testDevices = new ArrayList<String>();

    /**
     * Adds a test device id.
     */
    public f b(String deviceId) {
        testDevices.add(deviceId);
        return this;
    }

    /**
     * Builds the request.
     */
    public d_2 a() {
        return new d_2(testDevices);
    }
}
