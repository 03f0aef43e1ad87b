/* Stand-in for the consent SDK's form-dismissed listener type: null means no error. */
package consentform;

import consentinfo.ConsentError;

public interface OnConsentFormDismissedListener {
    void onConsentFormResult(ConsentError error);
}
