/* Stand-in for the Google Mobile Ads SDK's AdRequest. */
package f2;

public final class g {
    public final f_2 builder;

    public g(f_2 builder) {
        this.builder = builder;
    }
}
