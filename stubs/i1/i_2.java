// Stand-in for the media engine (no codecs): DefaultLoadControl and its Builder (settings are ignored).
package i1;

public class i_2 {
    private i_2() {}

    public static class a_2 {
        /**
         * No range checks here; the real builder rejects values such as a maximum below the
         * minimum.
         */
        public a_2 b(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            return this;
        }

        public i_2 a() {
            return new i_2();
        }
    }
}
