/* Stand-in for the Google Mobile Ads SDK's InterstitialAd (no ad service): showing it only logs. */
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.util.Log;

public class vq {
    public final String adUnitId;

    public vq(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Shows the ad. */
    public void b(Activity activity) {
        Log.i("AdsStandIn", "Interstitial shown: " + adUnitId);
    }
}
