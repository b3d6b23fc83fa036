// Stand-in for the media engine (no codecs): SingleSampleMediaSource, a side-loaded subtitle (not fetched).
package w1;

import java.util.List;

import y0.d0_2;

public class d1_2 extends c0_2 {
    private final d0_2.k_2 subtitle;
    private final long durationUs;

    private d1_2(d0_2.k_2 subtitle, long durationUs) {
        this.subtitle = subtitle;
        this.durationUs = durationUs;
    }

    @Override
    public long load(List<y0.r1_2> groups, List<c0_2> outer) {
        // A missing mime type becomes text/vtt here; Media3 uses text/x-unknown.
        String mime = subtitle.mimeType != null ? subtitle.mimeType : "text/vtt";
        groups.add(new y0.r1_2(new y0.x_2(subtitle.language, subtitle.label, -1, mime, -1, -1, -1f)));
        return durationUs;
    }

    public static class b_2 {
        public b_2(e1.g_2.a_2 dataSourceFactory) {}

        public d1_2 a(d0_2.k_2 subtitle, long durationUs) {
            return new d1_2(subtitle, durationUs);
        }
    }
}
