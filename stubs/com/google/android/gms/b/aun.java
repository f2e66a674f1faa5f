/*
 * Stand-in for Google Play services' internal configuration flag: a flag's key with its default
 * value.
 */
package com.google.android.gms.b;

public class aun {
    public final String key;
    /** An Integer or a Long. */
    public final Object defaultValue;

    private aun(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static aun a(String key, Integer defaultValue) {
        return new aun(key, defaultValue);
    }

    public static aun a(String key, Long defaultValue) {
        return new aun(key, defaultValue);
    }
}
