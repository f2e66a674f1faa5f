/*
 * Two static values built by aun.a from a string key, each with an Integer default of 100.
 */
package com.google.android.gms.common.stats;

import com.google.android.gms.b.aun;

public final class c {
    public static aun a = aun.a("gms:common:stats:max_num_of_events", Integer.valueOf(100));
    public static aun b = aun.a("gms:common:stats:max_chunk_size", Integer.valueOf(100));
}
