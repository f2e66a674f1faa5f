/*
 * Stand-in for Google Play services' ads library: an ad request, built by f.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class d_2 {
    /** Ids of the devices that get test ads. */
    final List<String> testDevices;

    d_2(List<String> testDevices) {
        this.testDevices = Collections.unmodifiableList(new ArrayList<String>(testDevices));
    }
}
