/* Stand-in for the consent SDK's ConsentInformation: every update succeeds, privacy options are required. */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import consentinfo.ConsentUpdateFailureListener;
import consentinfo.ConsentUpdateSuccessListener;

public class ConsentInformation {
    private volatile boolean updated;

    /** Requests a consent update; success is reported on the main thread. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         ConsentUpdateSuccessListener onSuccess,
                                         ConsentUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            updated = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    /** Whether ads may be requested: once an update has succeeded. */
    public boolean canRequestAds() {
        return updated;
    }

    /** Privacy options requirement status: 3, required. */
    public int getPrivacyOptionsRequirementStatus() {
        return 3;
    }
}
