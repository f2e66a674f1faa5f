/*
 * Stand-in for Google Play services' SafeParcelReader: reads the format SafeParcelWriter writes
 * (an object size, then fields of header int and payload). A read throws ParseException when a
 * size runs past the parcel's data or disagrees with what the field holds.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

import java.util.ArrayList;

public final class SafeParcelReader {
    private SafeParcelReader() {
    }

    /**
     * A parcel that does not hold what its sizes say.
     */
    public static class ParseException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public ParseException(String message, Parcel parcel) {
            super(message + " (position " + parcel.dataPosition() + ", data size " + parcel.dataSize() + ")");
        }
    }

    /**
     * Reads an object's size; returns the position where the object ends.
     */
    public static int validateObjectHeader(Parcel parcel) {
        int size = parcel.readInt();
        int start = parcel.dataPosition();
        if (size < 0 || size > parcel.dataSize() - start)
            throw new ParseException("Object size " + size + " runs past the data", parcel);
        return start + size;
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        // The id is in the top 8 bits here; the real reader takes the low 16 bits and keeps the
        // size in the high 16 or in a following int.
        return header >>> 24;
    }

    public static int readInt(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static long readLong(Parcel parcel, int header) {
        checkSize(parcel, header, 8);
        return parcel.readLong();
    }

    public static float readFloat(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readFloat();
    }

    /**
     * The string, or null for a field of size 0.
     */
    public static String createString(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        if (end == parcel.dataPosition())
            return null;
        String value = parcel.readString();
        // Throws when the read stops short of the field's size, where the real reader just moves
        // the position to the field's end.
        checkEnd(parcel, header, end);
        return value;
    }

    /**
     * The list, or null for a field of size 0.
     */
    public static ArrayList<String> createStringList(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        if (end == parcel.dataPosition())
            return null;
        ArrayList<String> value = parcel.createStringArrayList();
        checkEnd(parcel, header, end);
        return value;
    }

    /**
     * Steps over a field by its size.
     */
    public static void skipUnknownField(Parcel parcel, int header) {
        parcel.setDataPosition(fieldEnd(parcel, header));
    }

    private static int fieldSize(int header) {
        return header & SafeParcelWriter.MAX_FIELD_SIZE;
    }

    /** Where the field's payload ends; throws when that is past the data. */
    private static int fieldEnd(Parcel parcel, int header) {
        int size = fieldSize(header);
        if (size > parcel.dataSize() - parcel.dataPosition())
            throw new ParseException("Field " + getFieldId(header) + " of size " + size + " runs past the data", parcel);
        return parcel.dataPosition() + size;
    }

    private static void checkSize(Parcel parcel, int header, int expected) {
        fieldEnd(parcel, header);
        if (fieldSize(header) != expected)
            throw new ParseException("Field " + getFieldId(header) + " has size " + fieldSize(header) + ", expected " + expected, parcel);
    }

    private static void checkEnd(Parcel parcel, int header, int end) {
        if (parcel.dataPosition() != end)
            throw new ParseException("Field " + getFieldId(header) + " read to " + parcel.dataPosition() + ", its size ends at " + end, parcel);
    }
}
