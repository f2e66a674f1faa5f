/*
 * Stand-in for Google Play services' WakeLockEvent: a wake-lock statistics event, parcelled by
 * the project's own i. Its values are named by their field ids in i.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WakeLockEvent implements Parcelable {
    public static final Parcelable.Creator CREATOR = new i();

    /** Field 1. */
    public int a;
    private final long field2;
    private final int field11;
    private final String field4;
    private final int field5;
    private final List<String> field6;
    private final String field12;
    private final long field8;
    private final int field14;
    private final String field10;
    private final String field13;
    private final float field15;
    private final long field16;
    private final String field17;

    /**
     * The values in the order i.a(Parcel) passes them.
     */
    public WakeLockEvent(int field1, long field2, int field11, String field4, int field5, List<String> field6,
                         String field12, long field8, int field14, String field10, String field13, float field15,
                         long field16, String field17) {
        this.a = field1;
        this.field2 = field2;
        this.field11 = field11;
        this.field4 = field4;
        this.field5 = field5;
        this.field6 = field6;
        this.field12 = field12;
        this.field8 = field8;
        this.field14 = field14;
        this.field10 = field10;
        this.field13 = field13;
        this.field15 = field15;
        this.field16 = field16;
        this.field17 = field17;
    }

    public long a() {
        return field2;
    }

    public int b() {
        return field11;
    }

    public String c() {
        return field4;
    }

    public String d() {
        return field10;
    }

    public String e() {
        return field17;
    }

    public int f() {
        return field5;
    }

    public List<String> g() {
        return field6;
    }

    public String h() {
        return field12;
    }

    public long j() {
        return field8;
    }

    public int k() {
        return field14;
    }

    public String m() {
        return field13;
    }

    public float n() {
        return field15;
    }

    public long o() {
        return field16;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        i.a(this, parcel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
