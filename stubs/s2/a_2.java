/* Stand-in for the Google Mobile Ads SDK's InterstitialAd.load (no ad service): hands over a placeholder ad. */
package s2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.ads.vq;

public final class a_2 {
    private a_2() {}

    public static void a(Context context, String adUnitId, f2.g request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new vq(adUnitId)));
    }
}
