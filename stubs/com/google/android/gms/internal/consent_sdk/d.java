/* Stand-in for the consent SDK's (User Messaging Platform) entry point: gives the app's consent information holder. */
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

public final class d {
    private static final d INSTANCE = new d();

    public final e7 h = new e7();

    private d() {}

    public static d c(Context context) {
        return INSTANCE;
    }
}
