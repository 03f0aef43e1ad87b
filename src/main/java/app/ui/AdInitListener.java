/*
 * Runs when ad initialization completes. It marks ads as allowed and, if the ad container exists,
 * posts a banner load onto that view's queue. It then loads an interstitial. A runtime exception
 * at any of these steps turns ads off through the activity.
 */
package app.ui;

import android.util.Log;

import com.brirorio.convertisseuraudio.MainActivity;

/**
 * Google Mobile Ads initialization listener.
 */
public final class AdInitListener implements adinit.OnInitializationCompleteListener {

    public final MainActivity activity;

    public AdInitListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onAdsInitialized(adinit.AdInitStatus initStatus) {
        try {
            activity.adsAllowed = true;
            Log.i("SoundSwap", "Google Mobile Ads initialized: " + initStatus);
            if (activity.adContainer != null) {
                activity.adContainer.post(new MainActionRunnable(activity, 0));
            }
            activity.loadInterstitial();
        } catch (RuntimeException exception) {
            activity.disableAds(exception);
        }
    }
}
