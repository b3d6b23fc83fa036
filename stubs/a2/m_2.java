// Stand-in for the media engine (no codecs): DefaultTrackSelector, its Parameters and their Builder.
package a2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import w1.g1_2;
import y0.r1_2;
import y0.t1_2;
import y0.y1_2;

public class m_2 {
    private volatile d_2 parameters = new d_2.a_2(null).B();
    private volatile v_2.a_2 mapped;
    private volatile Runnable invalidationListener;

    /**
     * Context and factory are ignored, unlike the library's DefaultTrackSelector, which builds its
     * adaptive video selections from the factory.
     */
    public m_2(Context context, a_2.b_2 trackSelectionFactory) {}

    public v_2.a_2 m() { return mapped; }
    public d_2 J() { return parameters; }
    public d_2.a_2 E() { return parameters.B(); }
    public void f0(d_2.a_2 builder) { g0(builder.B()); }

    public void g0(d_2 parameters) {
        this.parameters = parameters;
        Runnable listener = invalidationListener;
        if (listener != null) listener.run();
    }

    /** The player's hook: runs on every change of parameters. */
    public void setInvalidationListener(Runnable listener) { invalidationListener = listener; }

    /** Maps the groups to the renderers, selects under the current parameters. */
    public y1_2 select(List<r1_2> groups) {
        d_2 p = parameters;
        int[] types = v_2.RENDERER_TYPES;
        g1_2[] renderers = new g1_2[types.length];
        List<y1_2.a_2> result = new ArrayList<>();
        for (int r = 0; r < types.length; r++) {
            List<r1_2> own = new ArrayList<>();
            for (r1_2 g : groups) if (g.type == types[r]) own.add(g);
            renderers[r] = new g1_2(own.toArray(new r1_2[0]));
            boolean[][] chosen = choose(p, r, types[r], own);
            for (int g = 0; g < own.size(); g++) result.add(new y1_2.a_2(own.get(g), chosen[g]));
        }
        mapped = new v_2.a_2(renderers);
        return new y1_2(result);
    }

    /** Disabled: nothing. An override wins; else video: the highest bitrate under the cap (the lowest
     * if none fits, or with F); audio: the first group's highest; text: the preferred language. */
    private static boolean[][] choose(d_2 p, int renderer, int type, List<r1_2> groups) {
        boolean[][] chosen = new boolean[groups.size()][];
        for (int g = 0; g < groups.size(); g++) chosen[g] = new boolean[groups.get(g).j];
        if (p.disabled.contains(renderer)) return chosen;
        for (int g = 0; g < groups.size(); g++) {
            t1_2 override = p.H.get(groups.get(g));
            if (override == null) continue;
            for (int t : override.k) if (t >= 0 && t < chosen[g].length) chosen[g][t] = true;
            return chosen;
        }
        if (type == 3) {
            for (int g = 0; g < groups.size(); g++) {
                if (p.textLanguage != null && p.textLanguage.equalsIgnoreCase(groups.get(g).c(0).k)) {
                    chosen[g][0] = true;
                    break;
                }
            }
            return chosen;
        }
        int[] best = null, lowest = null;
        for (int g = 0; g < (type == 2 ? groups.size() : Math.min(1, groups.size())); g++) {
            for (int t = 0; t < groups.get(g).j; t++) {
                int bitrate = groups.get(g).c(t).q;
                if (lowest == null || bitrate < groups.get(lowest[0]).c(lowest[1]).q) lowest = new int[]{g, t};
                boolean fits = type != 2 || bitrate <= p.maxVideoBitrate;
                if (fits && (best == null || bitrate > groups.get(best[0]).c(best[1]).q)) best = new int[]{g, t};
            }
        }
        if (type == 2 && (p.F || best == null)) best = lowest;
        if (best != null) chosen[best[0]][best[1]] = true;
        return chosen;
    }

    public static class d_2 {
        public final boolean F;
        /**
         * G is copied but never read by choose, unlike the library's forceHighestSupportedBitrate,
         * which selects the highest supported bitrate.
         */
        public final boolean G;
        public final Map<r1_2, t1_2> H;
        private final int maxVideoBitrate;
        private final String textLanguage;
        private final Set<Integer> disabled;

        private d_2(a_2 b) {
            F = b.forceLowest;
            G = b.forceHighest;
            H = Collections.unmodifiableMap(new LinkedHashMap<>(b.overrides));
            maxVideoBitrate = b.maxVideoBitrate;
            textLanguage = b.textLanguage;
            disabled = Collections.unmodifiableSet(new HashSet<>(b.disabled));
        }

        public a_2 B() {
            return new a_2(this);
        }

        public static class a_2 {
            private boolean forceLowest, forceHighest;
            private final Map<r1_2, t1_2> overrides = new LinkedHashMap<>();
            private int maxVideoBitrate = Integer.MAX_VALUE;
            private String textLanguage;
            private final Set<Integer> disabled = new HashSet<>();

            private a_2(d_2 p) {
                if (p == null) return;
                forceLowest = p.F;
                forceHighest = p.G;
                overrides.putAll(p.H);
                maxVideoBitrate = p.maxVideoBitrate;
                textLanguage = p.textLanguage;
                disabled.addAll(p.disabled);
            }

            public a_2 H0(int rendererIndex, boolean disabled) {
                if (disabled) this.disabled.add(rendererIndex);
                else this.disabled.remove(rendererIndex);
                return this;
            }

            public a_2 C(int trackType) { overrides.keySet().removeIf(g -> g.type == trackType); return this; }
            public a_2 A0(boolean force) { forceHighest = force; return this; }
            public a_2 B0(boolean force) { forceLowest = force; return this; }
            public a_2 g0(t1_2 override) { overrides.put(override.group, override); return this; }
            public a_2 E0(String language) { textLanguage = language; return this; }
            public a_2 C0(int bitrate) { maxVideoBitrate = bitrate; return this; }

            public d_2 B() {
                return new d_2(this);
            }
        }
    }
}
