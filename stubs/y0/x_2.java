// Stand-in for the media engine (no codecs): Format (k language, j label, q bitrate, u sampleMimeType, z/A size, B frameRate).
package y0;

public class x_2 {
    public final String j;
    public final String k;
    public final int q;
    public final String u;
    public final int z;
    public final int A;
    public final float B;

    public x_2(String language, String label, int bitrate, String mimeType, int width, int height, float frameRate) {
        k = language;
        j = label;
        q = bitrate;
        u = mimeType;
        z = width;
        A = height;
        B = frameRate;
    }
}
