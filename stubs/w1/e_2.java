// Stand-in for the media engine (no codecs): ClippingMediaSource (clips the duration).
package w1;

import java.io.IOException;
import java.util.List;

public class e_2 extends c0_2 {
    private final c0_2 source;
    private final long startUs, endUs;

    public e_2(c0_2 source, long startUs, long endUs) {
        this.source = source;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    @Override
    public long load(List<y0.r1_2> groups, List<c0_2> outer) throws IOException {
        long duration = source.load(groups, with(outer));
        long end = endUs == Long.MIN_VALUE ? duration
                : duration == y0.k_2.TIME_UNSET ? endUs : Math.min(endUs, duration);
        // A start past the end gives length 0 here (start 5000000, end 3000000 gives 0); Media3
        // reports IllegalClippingException instead.
        return end == y0.k_2.TIME_UNSET ? end : Math.max(0, end - startUs);
    }
}
