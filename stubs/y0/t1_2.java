// Stand-in for the media engine (no codecs): TrackSelectionOverride.
package y0;

import java.util.Collections;
import java.util.List;

public class t1_2 {
    public final r1_2 group;
    public final List<Integer> k;

    public t1_2(r1_2 group, int trackIndex) {
        this.group = group;
        // The index is not checked; Media3 throws IndexOutOfBoundsException when it is outside the
        // group.
        k = Collections.singletonList(trackIndex);
    }
}
