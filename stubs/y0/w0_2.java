// Stand-in for the media engine (no codecs): PlaybackException.
package y0;

public class w0_2 extends Exception {
    public w0_2(String message, Throwable cause) {
        super(message, cause);
    }
}
