/* Stand-in for the Google Mobile Ads SDK's MobileAds: reports the SDK initialised, on the main thread. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adinit.AdInitStatus;
import adinit.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdsInitialized(new AdInitStatus()));
    }
}
