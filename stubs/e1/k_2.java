// Stand-in for the media engine (no codecs): DataSpec and its Builder.
package e1;

import android.net.Uri;

public class k_2 {
    public final Uri a;

    private k_2(Uri uri) {
        a = uri;
    }

    @Override
    public String toString() {
        // Builds even when no uri was set, where the real DataSpec builder throws.
        return "DataSpec[" + a + "]";
    }

    public static class b_2 {
        private Uri uri;

        public b_2 i(Uri uri) { this.uri = uri; return this; }

        public k_2 a() {
            return new k_2(uri);
        }
    }
}
