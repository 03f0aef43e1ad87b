/* Stand-in for the consent SDK's consent forms: shows no form and reports it closed with no error. */
package consentform;

import android.app.Activity;

public final class ConsentForms {
    private ConsentForms() {}

    public static void showConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormResult(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormResult(null);
    }
}
