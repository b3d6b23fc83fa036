// Stand-in for the media engine (no codecs): DownloadRequest, the manifest Uri of a download.
package u1;

import android.net.Uri;

public class w_2 {
    public final Uri uri;

    public w_2(Uri uri) {
        this.uri = uri;
    }
}
