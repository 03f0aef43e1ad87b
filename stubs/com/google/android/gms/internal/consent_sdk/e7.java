/* Stand-in for the consent SDK's component holder: always the same consent information. */
package com.google.android.gms.internal.consent_sdk;

public final class e7 {
    private final b3_2 consentInformation = new b3_2();

    public b3_2 c() {
        return consentInformation;
    }
}
