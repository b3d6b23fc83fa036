// Stand-in for the media engine (no codecs): MergingMediaSource (every group, the first duration).
package w1;

import java.io.IOException;
import java.util.List;

public class m0_2 extends c0_2 {
    private final c0_2[] sources;

    public m0_2(c0_2... sources) {
        this.sources = sources.clone();
    }

    @Override
    public long load(List<y0.r1_2> groups, List<c0_2> outer) throws IOException {
        long duration = y0.k_2.TIME_UNSET;
        for (int i = 0; i < sources.length; i++) {
            long d = sources[i].load(groups, with(outer));
            if (i == 0) duration = d;
        }
        return duration;
    }
}
