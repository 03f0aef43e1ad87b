/* Stand-in for the Google Mobile Ads SDK's initialization listener type. */
package adinit;

public interface OnInitializationCompleteListener {
    void onAdsInitialized(AdInitStatus status);
}
