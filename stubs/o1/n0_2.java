// Stand-in for the media engine (no codecs): MediaDrmCallbackException.
package o1;

import android.net.Uri;

import java.util.List;
import java.util.Map;

public class n0_2 extends java.io.IOException {
    public final e1.k_2 j;
    public final Uri k;
    public final Map<String, List<String>> l;
    public final long m;

    public n0_2(e1.k_2 dataSpec, Uri uriAfterRedirects, Map<String, List<String>> responseHeaders,
                long bytesLoaded, Throwable cause) {
        super(cause);
        j = dataSpec;
        k = uriAfterRedirects;
        l = responseHeaders;
        m = bytesLoaded;
    }
}
