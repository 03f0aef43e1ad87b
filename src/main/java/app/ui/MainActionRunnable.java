package app.ui;

import com.brirorio.convertisseuraudio.MainActivity;

/**
 * Simple Runnable actions of the main activity.
 *
 * <p>kind selects the action:
 * 0 = load the banner ad, any other = load the interstitial ad.
 */
public final class MainActionRunnable implements Runnable {

    public final int kind;
    public final MainActivity activity;

    public MainActionRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Being a Runnable lets an ad load be posted to a view's queue, as AdInitListener does
        // with kind 0.
        switch (kind) {
            case 0:
            activity.loadBanner();
                return;
            default:
            activity.loadInterstitial();
        }
    }
}
