/* Stand-in for the Google Mobile Ads SDK's interstitial load callback. */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {}

    public void onAdFailedToLoad(int code, String message) {}
}
