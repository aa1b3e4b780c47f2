/*
 * Stand-in for Google Mobile Ads' paid value (not served here). The value that the stand-in ads
 * pay, in micros of USD, is the one that the caller set with setNextValueMicros.
 */
package com.google.android.gms.ads;

/**
 * There is no currency code, and the precision type is always 3.
 */
public class AdValue {

    private static volatile long nextValueMicros;

    private final long valueMicros = nextValueMicros;

    public static void setNextValueMicros(long valueMicros) {
        nextValueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public int getPrecisionType() {
        return 3;
    }
}
