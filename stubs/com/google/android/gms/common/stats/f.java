/*
 * Stand-in for Google Play services' wake-lock statistics constants.
 */
package com.google.android.gms.common.stats;

import android.os.PowerManager;

public final class f {
    /** The default wake-lock level. */
    public static final int b = PowerManager.PARTIAL_WAKE_LOCK;

    private f() {
    }
}
