// Stand-in for the media engine (no codecs): OfflineLicenseHelper, a device with plain answers.
package o1;

import android.util.Pair;

public class t0_2 {
    private t0_2() {}

    public static t0_2 p(String licenseUrl, e1.g_2.a_2 dataSourceFactory, v_2.a_2 eventDispatcher) {
        return new t0_2();
    }

    /** Remaining license and playback durations in seconds: one day each. */
    public Pair<Long, Long> j(byte[] keySetId) {
        // Media3 fails a null id with NullPointerException; this throws IllegalArgumentException.
        if (keySetId == null) throw new IllegalArgumentException("no key set id");
        return Pair.create(86400L, 86400L);
    }

    public void s() {}
}
