/*
 * Receives the outcome of one interstitial request and writes it into the activity's shared ad
 * fields. A success stores the ad with its load time and clears the loading flag. A failure clears
 * the flag and schedules the activity's retry task. Any callback from a request started before the
 * activity's current adGeneration returns at once.
 */
package app.ui;

import android.os.SystemClock;
import android.util.Log;

import com.brirorio.convertisseuraudio.MainActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Load callback of one interstitial request.
 */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    public final MainActivity activity;
    /**
     * The activity's adGeneration when the request started; an older one changes nothing.
     */
    public final int generation;
    /**
     * Attempt count of this request, passed to adRetryDelayMillis so that the number of failures
     * so far picks the retry delay.
     */
    public final int attempts;

    public InterstitialLoadCallback(MainActivity activity, int generation, int attempts) {
        this.activity = activity;
        this.generation = generation;
        this.attempts = attempts;
    }

    @Override
    public final void onAdLoaded(InterstitialAd ad) {
        if (generation < activity.adGeneration) return;
        activity.interstitialLoading = false;
        activity.interstitialAd = ad;
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
        activity.interstitialLoadTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onAdFailedToLoad(int code, String message) {
        if (generation < activity.adGeneration) return;
        Log.w("SoundSwap", "Interstitial failed to load (" + code + "): " + message);
        activity.interstitialLoading = false;
        // Removing any pending retry first leaves at most one of this task on the handler, so
        // repeated failures never stack retries.
        activity.mainHandler.removeCallbacks(activity.interstitialRetryTask);
        activity.mainHandler.postDelayed(activity.interstitialRetryTask, MainActivity.adRetryDelayMillis(attempts));
    }
}
