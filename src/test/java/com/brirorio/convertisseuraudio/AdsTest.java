/*
 * Tests the activity's ad handling with Robolectric on a fake clock. It covers consent and the
 * first loads, hiding the banner during a conversion, and showing the interstitial once a stored
 * success count reaches five. It also covers privacy options resetting the ads, retry delays after
 * failed loads, and stale callbacks being ignored. The rest checks retry timing across pause and
 * resume, replacement of an old interstitial, and a consent failure turning ads off. Delayed
 * retries run by idling the main looper for a set duration, with no real waiting.
 */
package com.brirorio.convertisseuraudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import app.ui.BannerAdListener;
import app.ui.InterstitialLoadCallback;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentInformation;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTestCase {

    /**
     * Runs every main-looper task that falls due within the next given seconds of looper time,
     * which is how postDelayed retries fire here.
     */
    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Builds a listener with the given generation and attempt count for the current banner and
     * fails it with code 3. A generation below adGeneration makes it a no-op.
     */
    private void failBanner(int generation, int attempts) {
        new BannerAdListener(activity, generation, activity.bannerAd, attempts).onAdFailedToLoad(3, "no fill");
    }

    /** Stores a count, lets a finished queue add its successes, and gives the stored count after. */
    private int finishQueue(int stored, int successes) {
        SharedPreferences prefs = activity.getSharedPreferences("converter_prefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the stored count is in place before the queue finishes.
        prefs.edit().putInt("interstitial_success_count", stored).commit();
        activity.pendingSuccessCount = successes;
        activity.processNextInQueue();
        idle();
        return prefs.getInt("interstitial_success_count", -1);
    }

    private static int interstitialsShown() {
        // Counts log entries under the tag AdsStandIn; the test treats each one as an interstitial
        // shown.
        return ShadowLog.getLogsForTag("AdsStandIn").size();
    }

    @Test
    public void consentLetsAdsLoadAndConversionHidesTheBanner() throws Exception {
        assertTrue(activity.consentInfo.canRequestAds());
        assertTrue(activity.adsInitStarted);
        assertEquals(1, activity.bannerAttempts);
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
        assertSame(activity.bannerAd, activity.adContainer.getChildAt(0));
        assertNotNull(activity.interstitialAd);
        pick(audio("song.wav", 1));
        activity.convertButton.performClick();
        assertEquals(View.GONE, activity.adContainer.getVisibility());
        waitUntil(() -> !activity.isConverting);
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
    }

    @Test
    public void interstitialShowsAfterFiveSuccesses() {
        // 3 stored plus 1 success gives 4, below five, so nothing shows and 4 is kept. 3 plus 2
        // reaches five, one interstitial shows and the count resets to 0.
        assertEquals(4, finishQueue(3, 1));
        assertEquals(0, interstitialsShown());
        assertEquals(0, finishQueue(3, 2));
        assertEquals(1, interstitialsShown());

        // With no interstitial ready, 4 plus 1 reaches five but nothing shows and 5 is kept. A
        // second load request (attempts 2) brings a new ad.
        activity.interstitialAd = null;
        assertEquals(5, finishQueue(4, 1));
        assertEquals(1, interstitialsShown());
        assertEquals(2, activity.interstitialAttempts);
        assertNotNull(activity.interstitialAd);
    }

    @Test
    public void privacyOptionsDropAndRequestTheAds() {
        assertEquals(View.VISIBLE, activity.privacyOptionsText.getVisibility());
        AdView banner = activity.bannerAd;
        InterstitialAd interstitial = activity.interstitialAd;
        // Raising both counts checks that privacy options reset them to 1.
        activity.bannerAttempts = 3;
        activity.interstitialAttempts = 3;
        activity.privacyOptionsText.performClick();
        idle();
        assertTrue(banner.destroyed);
        assertNotSame(banner, activity.bannerAd);
        assertNotSame(interstitial, activity.interstitialAd);
        assertNotNull(activity.interstitialAd);
        assertEquals(1, activity.bannerAttempts);
        assertEquals(1, activity.interstitialAttempts);
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
    }

    @Test
    public void failedLoadsRetryAfterTheirDelayAndOldCallbacksChangeNothing() {
        AdView banner = activity.bannerAd;
        // Attempt 1 gives a one-minute retry: still no banner at 59 s, a new one at 60 s.
        failBanner(activity.adGeneration, 1);
        assertTrue(banner.destroyed);
        assertNull(activity.bannerAd);
        assertEquals(0, activity.adContainer.getChildCount());
        advance(59);
        assertNull(activity.bannerAd);
        advance(1);
        assertNotNull(activity.bannerAd);

        activity.bannerAttempts = 3;
        // At attempt 3 the delay is ten minutes: nothing at 599 s, a banner at 600 s.
        failBanner(activity.adGeneration, 3);
        advance(599);
        assertNull(activity.bannerAd);
        advance(1);
        assertNotNull(activity.bannerAd);

        activity.interstitialAd = null;
        // The same one-minute delay applies to an interstitial failure at attempt 1.
        new InterstitialLoadCallback(activity, activity.adGeneration, 1).onAdFailedToLoad(3, "no fill");
        advance(60);
        assertNotNull(activity.interstitialAd);

        banner = activity.bannerAd;
        // Callbacks carrying adGeneration - 1 are stale, so neither the banner nor the
        // interstitial changes.
        failBanner(activity.adGeneration - 1, 1);
        assertSame(banner, activity.bannerAd);
        InterstitialAd interstitial = activity.interstitialAd;
        new InterstitialLoadCallback(activity, activity.adGeneration - 1, 1).onAdLoaded(new InterstitialAd("old"));
        assertSame(interstitial, activity.interstitialAd);
    }

    @Test
    public void resumeWaitsWhatIsLeftExpiresOldAdsAndAThrowDisablesAds() {
        failBanner(activity.adGeneration, 1);
        InterstitialAd interstitial = activity.interstitialAd;
        // A 60 s retry is pending, and 20 s pass while the activity is paused. After resume, the
        // banner is still missing at 20 + 39 s and present at 60 s, so the whole delay is counted
        // from the failure.
        controller.pause();
        advance(20);
        controller.resume();
        advance(39);
        assertNull(activity.bannerAd);
        advance(1);
        assertNotNull(activity.bannerAd);
        assertSame(interstitial, activity.interstitialAd);

        controller.pause();
        // After 55 minutes away, resume replaces the held interstitial with a newly loaded one.
        advance(55 * 60);
        controller.resume();
        idle();
        assertNotSame(interstitial, activity.interstitialAd);
        assertNotNull(activity.interstitialAd);

        failBanner(activity.adGeneration, 1);
        // A consent object whose privacy-options query throws. Ads end up disabled, the container
        // and the privacy link are hidden, and no retry loads anything within the next 700 s.
        activity.consentInfo = new ConsentInformation() {
            @Override
            public int getPrivacyOptionsRequirementStatus() {
                throw new IllegalStateException("consent SDK failure");
            }
        };
        activity.updatePrivacyOptionsVisibility();
        assertTrue(activity.adsDisabled);
        assertEquals(View.GONE, activity.adContainer.getVisibility());
        assertEquals(View.GONE, activity.privacyOptionsText.getVisibility());
        advance(700);
        assertNull(activity.bannerAd);
        assertNull(activity.interstitialAd);
    }
}
