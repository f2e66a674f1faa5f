/*
 * Two static values built by aun.a from string keys: an Integer defaulting to f.b, and a Long
 * defaulting to 600000.
 */
package com.google.android.gms.common.stats;

import com.google.android.gms.b.aun;

public final class e {
    public static aun a = aun.a("gms:common:stats:wakeLocks:level", Integer.valueOf(f.b));
    public static aun b = aun.a("gms:common:stats:wakelocks:time_out_duration", Long.valueOf(600000));
}
