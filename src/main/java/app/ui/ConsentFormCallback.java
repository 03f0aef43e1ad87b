/*
 * Handles the dismissal of a consent-related form; kind 0 marks the consent form, and other kinds
 * mark the privacy options form. Both paths log any form error, refresh the visibility of the
 * privacy options entry and then initialise ads. A runtime exception on either path disables ads.
 * Only a privacy form closed without an error reports a changed choice to the activity first.
 */
package app.ui;

import android.util.Log;

import com.brirorio.convertisseuraudio.MainActivity;

/**
 * Callback of the consent and privacy-options forms.
 *
 * <p>kind 0 = consent form, any other = privacy-options form.
 */
public final class ConsentFormCallback implements consentform.OnConsentFormDismissedListener {

    public final int kind;
    public final MainActivity activity;

    public ConsentFormCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void onConsentFormResult(consentinfo.ConsentError formError) {
        switch (kind) {
            case 0:
                try {
                    if (formError != null) {
                        Log.w("SoundSwap", "Consent form error (" + formError.code + "): " + formError.message);
                    }
                    activity.updatePrivacyOptionsVisibility();
                    activity.initMobileAds();
                } catch (RuntimeException exception) {
                    activity.disableAds(exception);
                }
                return;
            default:
                try {
                    if (formError != null) {
                        Log.w("SoundSwap", "Privacy form error (" + formError.code + "): " + formError.message);
                    } else {
                        // This runs before the visibility refresh and ad initialisation below.
                        activity.onPrivacyChoiceChanged();
                    }
                    activity.updatePrivacyOptionsVisibility();
                    activity.initMobileAds();
                } catch (RuntimeException exception) {
                    activity.disableAds(exception);
                }
        }
    }
}
