package app.ui;

import android.util.Log;

import com.brirorio.convertisseuraudio.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Listener of one banner request.
 */
public final class BannerAdListener extends AdListener {

    public final MainActivity activity;
    /**
     * The activity's adGeneration when the request started.
     */
    public final int generation;
    public final AdView banner;
    public final int attempts;

    public BannerAdListener(MainActivity activity, int generation, AdView banner, int attempts) {
        this.activity = activity;
        this.generation = generation;
        this.banner = banner;
        this.attempts = attempts;
    }

    /**
     * A callback of an older generation, or for a banner that is no longer the activity's, changes
     * nothing.
     */
    private boolean isStale() {
        return generation < activity.adGeneration || activity.bannerAd != banner;
    }

    @Override
    public final void onAdLoaded() {
        if (isStale()) return;
        activity.bannerLoaded = true;
        activity.updateBannerVisibility();
    }

    /**
     * Drops the failed banner and retries after one minute, or after ten once the attempt count
     * has reached ADS_MAX_NORMAL_ATTEMPTS.
     */
    @Override
    public final void onAdFailedToLoad(int code, String message) {
        if (isStale()) return;
        Log.w("SoundSwap", "Banner failed to load (" + code + "): " + message);
        activity.bannerLoaded = false;
        activity.bannerAd = null;
        try {
            banner.destroy();
        } catch (RuntimeException e) {
            Log.w("SoundSwap", "Banner destroy failed after a failed load.", e);
        }
        if (activity.adContainer != null) activity.adContainer.removeAllViews();
        activity.updateBannerVisibility();
        activity.mainHandler.removeCallbacks(activity.bannerRetryTask);
        activity.mainHandler.postDelayed(activity.bannerRetryTask, MainActivity.adRetryDelayMillis(attempts));
    }
}
