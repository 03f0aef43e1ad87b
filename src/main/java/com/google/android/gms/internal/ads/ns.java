package com.google.android.gms.internal.ads;

/**
 * Conversion options of one batch, snapshotted when convert is pressed.
 */
public final class ns {

    /**
     * The output format, a consent_sdk.w_2.
     */
    public final Object d;
    /**
     * Quality in kb/s.
     */
    public final int a;
    /**
     * Loudness normalisation.
     */
    public final boolean b;
    /**
     * Keep the source's metadata.
     */
    public final boolean c;

    public ns(Object format, int qualityKbps, boolean normalize, boolean keepMetadata) {
        this.d = format;
        this.a = qualityKbps;
        this.b = normalize;
        this.c = keepMetadata;
    }
}
