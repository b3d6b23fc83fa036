// Stand-in for the media engine (no codecs): TrackGroupArray.
package w1;

import y0.r1_2;

public class g1_2 {
    public final int j;
    private final r1_2[] groups;

    public g1_2(r1_2... groups) {
        this.groups = groups.clone();
        j = groups.length;
    }

    public r1_2 b(int index) {
        return groups[index];
    }
}
