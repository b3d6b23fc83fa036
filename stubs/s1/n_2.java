// Stand-in for the media engine (no codecs): MediaCodecInfo.
package s1;

public class n_2 {
    public boolean o(y0.x_2 format) {
        return true;
    }

    public boolean w(int width, int height, double frameRate) {
        return true;
    }
}
