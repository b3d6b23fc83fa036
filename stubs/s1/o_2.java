// Stand-in for the media engine (no codecs): MediaCodecRenderer and its DecoderInitializationException.
package s1;

public class o_2 {
    public static class b_2 extends Exception {
        public b_2(String message) {
            super(message);
        }
    }
}
