/*
 * Stand-in for Google Play services' SafeParcelWriter, in a format of its own that
 * SafeParcelReader reads. An object is an int holding its size in bytes, then its fields. A field
 * is a header int, the id in the top 8 bits and the payload's size in bytes in the low 24, then
 * the payload. A null string or list written with writeNull has size 0; without writeNull it is
 * left out.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

import java.util.List;

public final class SafeParcelWriter {
    static final int MAX_FIELD_ID = 0xFF;
    static final int MAX_FIELD_SIZE = 0xFFFFFF;

    private SafeParcelWriter() {
    }

    /**
     * Starts an object; returns the position to hand to finishObjectHeader.
     */
    public static int beginObjectHeader(Parcel parcel) {
        // Only a size slot is written; the real writer also writes a fixed header with an id
        // first.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Ends the object started at start, filling in its size.
     */
    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        putIntAt(parcel, start - 4, end - start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt(header(id, 4));
        parcel.writeInt(value);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        parcel.writeInt(header(id, 8));
        parcel.writeLong(value);
    }

    public static void writeFloat(Parcel parcel, int id, float value) {
        parcel.writeInt(header(id, 4));
        parcel.writeFloat(value);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull)
                parcel.writeInt(header(id, 0));
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeString(value);
        finishField(parcel, id, start);
    }

    public static void writeStringList(Parcel parcel, int id, List<String> value, boolean writeNull) {
        if (value == null) {
            if (writeNull)
                parcel.writeInt(header(id, 0));
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeStringList(value);
        finishField(parcel, id, start);
    }

    private static int header(int id, int size) {
        if (id < 1 || id > MAX_FIELD_ID)
            throw new IllegalArgumentException("Field id out of range: " + id);
        if (size < 0 || size > MAX_FIELD_SIZE)
            throw new IllegalArgumentException("Field " + id + " too large: " + size + " bytes");
        // The real writer puts the id in the low 16 bits and the size in the high 16, or in an int
        // after them, so parcels from the two do not mix.
        return (id << 24) | size;
    }

    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt(header(id, 0));
        return parcel.dataPosition();
    }

    private static void finishField(Parcel parcel, int id, int start) {
        putIntAt(parcel, start - 4, header(id, parcel.dataPosition() - start));
    }

    /** Overwrites the int at position, then goes back to the end of what was written. */
    private static void putIntAt(Parcel parcel, int position, int value) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(position);
        parcel.writeInt(value);
        parcel.setDataPosition(end);
    }
}
