/* Stand-in for the Google Mobile Ads SDK's AdSize, in dp. */
package f2;

public final class h_2 {
    /** The standard 320x50 banner; also the fallback size. */
    public static final h_2 i = new h_2(320, 50);
    public static final h_2 k = i;

    public final int width;
    public final int height;
    /** Marks an adaptive size. */
    public boolean d;

    public h_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
