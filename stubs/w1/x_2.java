// Stand-in for the media engine (no codecs): MediaLoadData (a dataType, 4 = manifest; b trackType).
package w1;

public class x_2 {
    public final int a;
    public final int b;

    public x_2(int dataType, int trackType) {
        a = dataType;
        b = trackType;
    }
}
