/* Stand-in for the Google Mobile Ads SDK's banner AdListener. */
package f2;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int code, String message) {}
}
