// Stand-in for the media engine (no codecs): Tracks, every group with its selected tracks.
package y0;

import java.util.Arrays;
import java.util.List;

public class y1_2 {
    public static final y1_2 EMPTY = new y1_2(List.of());
    private final pa.s_2<a_2> groups;

    public y1_2(List<a_2> groups) {
        this.groups = new pa.s_2<>(groups);
    }

    public pa.s_2<a_2> b() {
        return groups;
    }

    /** Whether both list the same groups with the same tracks selected. */
    public boolean sameAs(y1_2 other) {
        if (other == null || other.groups.size() != groups.size()) return false;
        for (int i = 0; i < groups.size(); i++) {
            a_2 g = groups.get(i), o = other.groups.get(i);
            // Groups match by identity here, where Media3's equals compares them by value.
            if (g.group != o.group || !Arrays.equals(g.selected, o.selected)) return false;
        }
        return true;
    }

    public static class a_2 {
        private final r1_2 group;
        private final boolean[] selected;

        public a_2(r1_2 group, boolean[] selected) {
            this.group = group;
            // The length is not checked against the group's track count; Media3 requires them
            // equal.
            this.selected = selected.clone();
        }

        public boolean f() {
            for (boolean s : selected) if (s) return true;
            return false;
        }

        public r1_2 b() {
            return group;
        }

        public int d() {
            return group.type;
        }

        public boolean g(int index) {
            return selected[index];
        }
    }
}
