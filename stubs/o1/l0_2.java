// Stand-in for the media engine (no codecs): KeysExpiredException.
package o1;

public class l0_2 extends Exception {
}
