// Stand-in for the media engine (no codecs): MappingTrackSelector's MappedTrackInfo (every track supported).
package a2;

import w1.g1_2;

public class v_2 {
    /** Track type of each renderer, by index. */
    public static final int[] RENDERER_TYPES = {2, 1, 3};

    public static class a_2 {
        private final g1_2[] renderers;

        public a_2(g1_2[] renderers) {
            this.renderers = renderers.clone();
        }

        public int d() {
            return renderers.length;
        }

        public g1_2 f(int renderer) {
            return renderers[renderer];
        }

        /**
         * Gives the same value for every renderer, group and track, unlike the library, which
         * reports each format's real support.
         */
        public int g(int renderer, int group, int track) {
            return 4;
        }
    }
}
