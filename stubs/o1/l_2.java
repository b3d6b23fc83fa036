// Stand-in for the media engine (no codecs): DefaultDrmSessionManagerProvider; gives no DRM.
package o1;

public class l_2 implements a0_2 {
    @Override
    public x_2 x(y0.d0_2 mediaItem) {
        return new x_2() {};
    }
}
