package com.google.android.gms.internal.consent_sdk;

/**
 * One output format: label (a), file extension (b) and MIME type (c).
 */
public final class w_2 {

    public final String a;
    public final String b;
    public final String c;

    public w_2(String label, String extension, String mimeType) {
        this.a = label;
        this.b = extension;
        this.c = mimeType;
    }
}
