// Stand-in for the media engine (no codecs): DownloadHelper; a download plays as a DASH source.
package u1;

import androidx.media3.exoplayer.dash.DashMediaSource;

public class n_2 {
    private n_2() {}

    /**
     * Always DASH here; Media3 picks the source type from the request's mime type.
     */
    public static w1.c0_2 n(w_2 request, e1.g_2.a_2 dataSourceFactory, o1.x_2 drmSessionManager) {
        y0.d0_2 item = new y0.d0_2.c_2().j(request.uri).f("application/dash+xml").a();
        return new DashMediaSource(item, mediaItem -> drmSessionManager);
    }
}
