/* Stand-in for the consent SDK's update-failure listener type. */
package consentinfo;

public interface ConsentUpdateFailureListener {
    void onConsentInfoUpdateFailure(ConsentError error);
}
