/* Stand-in for the consent SDK's update-success listener type. */
package consentinfo;

public interface ConsentUpdateSuccessListener {
    void onConsentInfoUpdateSuccess();
}
