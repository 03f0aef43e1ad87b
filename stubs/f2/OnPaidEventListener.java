/* Stand-in for the Google Mobile Ads SDK's paid-event listener type. */
package f2;

public interface OnPaidEventListener {
    void onPaidEvent(long valueMicros, String currencyCode);
}
