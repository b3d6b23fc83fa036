// Stand-in for the media engine (no codecs): PlaybackParameters (j speed, k pitch).
package y0;

public class y0_2 {
    public static final y0_2 m = new y0_2(1f, 1f);
    public final float j;
    public final float k;

    public y0_2(float speed, float pitch) {
        // Speed and pitch are not checked to be positive, as Media3's constructor does.
        j = speed;
        k = pitch;
    }
}
