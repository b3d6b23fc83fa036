// Stand-in for the media engine (no codecs): PlaybackStatsListener. No stats are kept.
package j1;

public class q1_2 implements c_2 {
    /**
     * Both arguments are ignored; the real listener keeps them.
     */
    public q1_2(boolean keepHistory, Object callback) {}

    /** getPlaybackStats: none without codecs. */
    public Object s0() {
        return null;
    }
}
