// Stand-in for the media engine (no codecs): ParserException, an unparsable manifest.
package y0;

public class s0_2 extends java.io.IOException {
    public s0_2(String message, Throwable cause) {
        super(message, cause);
    }
}
