// Stand-in for the media engine (no codecs): VideoSize.
package y0;

public class b2_2 {
    public final int j;
    public final int k;
    public final float m;

    public b2_2(int width, int height, float pixelWidthHeightRatio) {
        j = width;
        k = height;
        m = pixelWidthHeightRatio;
    }
}
