/* Stand-in for the Google Mobile Ads SDK's interstitial load callback. */
package s2;

import com.google.android.gms.internal.ads.vq;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(vq ad) {}

    public void onAdFailedToLoad(int code, String message) {}
}
