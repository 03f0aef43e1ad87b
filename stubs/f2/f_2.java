/* Stand-in for the Google Mobile Ads SDK's AdRequest.Builder. */
package f2;

public final class f_2 {
    public final int kind;

    public f_2(int kind) {
        this.kind = kind;
    }
}
