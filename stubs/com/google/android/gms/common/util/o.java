/*
 * Stand-in for Google Play services' platform version checks.
 */
package com.google.android.gms.common.util;

import android.os.Build;

public final class o {
    private o() {
    }

    /**
     * Whether the platform is API level 12 (Honeycomb MR1) or later.
     */
    public static boolean b() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
