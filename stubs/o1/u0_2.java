// Stand-in for the media engine (no codecs): UnsupportedDrmException (j reason, 1 = unsupported scheme).
package o1;

public class u0_2 extends Exception {
    public final int j;

    public u0_2(int reason) {
        super("Unsupported DRM, reason " + reason);
        j = reason;
    }
}
