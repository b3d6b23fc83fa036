// Stand-in for the media engine (no codecs): AdaptiveTrackSelection and its Factory (a marker).
package a2;

public class a_2 {
    public static class b_2 {
    }
}
