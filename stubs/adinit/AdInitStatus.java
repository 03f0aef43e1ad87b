/* Stand-in for the Google Mobile Ads SDK's InitializationStatus. */
package adinit;

public final class AdInitStatus {
    @Override
    public String toString() {
        return "ready (stand-in, no ad service)";
    }
}
