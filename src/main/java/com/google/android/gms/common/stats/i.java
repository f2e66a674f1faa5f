/*
 * Converts WakeLockEvent to and from a Parcel in the SafeParcel format, where each value is tagged
 * with a numeric field id inside a length-delimited object block. The static writer and the reader
 * must agree on the ids: 1, 2, 4, 5, 6, 8 and 10 to 17, with 3, 7 and 9 unused. createFromParcel
 * and newArray are the Parcelable.Creator entry points, and they delegate to the typed a
 * overloads.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

public class i implements Parcelable.Creator {
    /**
     * Writes every field under its id between beginObjectHeader, which records the start, and
     * finishObjectHeader, which fills in the block size so a reader knows where the object ends.
     */
    static void a(WakeLockEvent event, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, event.a);
        SafeParcelWriter.writeLong(parcel, 2, event.a());
        SafeParcelWriter.writeString(parcel, 4, event.c(), false);
        SafeParcelWriter.writeInt(parcel, 5, event.f());
        SafeParcelWriter.writeStringList(parcel, 6, event.g(), false);
        SafeParcelWriter.writeLong(parcel, 8, event.j());
        SafeParcelWriter.writeString(parcel, 10, event.d(), false);
        SafeParcelWriter.writeInt(parcel, 11, event.b());
        SafeParcelWriter.writeString(parcel, 12, event.h(), false);
        SafeParcelWriter.writeString(parcel, 13, event.m(), false);
        SafeParcelWriter.writeInt(parcel, 14, event.k());
        SafeParcelWriter.writeFloat(parcel, 15, event.n());
        SafeParcelWriter.writeLong(parcel, 16, event.o());
        SafeParcelWriter.writeString(parcel, 17, event.e(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    /**
     * Reads fields in any order. Any id missing from the parcel keeps the default set here (0, 0L,
     * 0f or null), so a parcel without some fields still parses.
     */
    public WakeLockEvent a(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int field1 = 0;
        long field2 = 0;
        int field11 = 0;
        String field4 = null;
        int field5 = 0;
        ArrayList field6 = null;
        String field12 = null;
        long field8 = 0;
        int field14 = 0;
        String field10 = null;
        String field13 = null;
        float field15 = 0;
        long field16 = 0;
        String field17 = null;
        // The loop stops once the position reaches end. The constructor below takes its arguments
        // in its own order (1, 2, 11, 4, 5, 6, 12, 8, 14, 10, 13, 15, 16, 17), not in id order.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Dispatches on the id stored in each field header; the header also carries the size
            // that the read helpers use.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    field1 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    field2 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 10:
                    field10 = SafeParcelReader.createString(parcel, header);
                    break;
                case 11:
                    field11 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 12:
                    field12 = SafeParcelReader.createString(parcel, header);
                    break;
                case 13:
                    field13 = SafeParcelReader.createString(parcel, header);
                    break;
                case 14:
                    field14 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 15:
                    field15 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 16:
                    field16 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 17:
                    field17 = SafeParcelReader.createString(parcel, header);
                    break;
                // Unknown ids are skipped by their recorded size instead of failing, which keeps
                // the loop aligned with the next header.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // The loop only exits at or past end, so a mismatch means a read ran beyond the object
        // block, and parsing fails instead of returning a partly read event.
        if (parcel.dataPosition() != end)
            throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        else
            return new WakeLockEvent(field1, field2, field11, field4, field5, field6, field12, field8, field14, field10, field13, field15, field16, field17);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return a(parcel);
    }

    /**
     * Array factory for Parcelable.Creator; the size is passed straight to the array allocation.
     */
    public WakeLockEvent[] a(int size) {
        return new WakeLockEvent[size];
    }

    @Override
    public Object[] newArray(int size) {
        return a(size);
    }
}
