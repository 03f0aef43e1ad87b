/* Stand-in for the Google Mobile Ads SDK's paid-event listener type. */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(long valueMicros, String currencyCode);
}
