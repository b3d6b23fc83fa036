// Stand-in for the media engine (no codecs): MediaItem, its Builder and SubtitleConfiguration.
package y0;

import android.net.Uri;

public class d0_2 {
    public final Uri uri;
    public final String mimeType;

    private d0_2(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public static class c_2 {
        private Uri uri;
        private String mimeType;

        public c_2 j(Uri uri) { this.uri = uri; return this; }
        public c_2 f(String mimeType) { this.mimeType = mimeType; return this; }
        /**
         * This stub keeps the mime type even when the uri is null; the library drops it then,
         * since it builds no local configuration.
         */
        public d0_2 a() { return new d0_2(uri, mimeType); }
    }

    public static class k_2 {
        public final Uri uri;
        public final String mimeType;
        public final String language;
        public final String label;

        private k_2(a_2 b) {
            uri = b.uri;
            mimeType = b.mimeType;
            language = b.language;
            label = b.label;
        }

        public static class a_2 {
            private final Uri uri;
            private String mimeType, language, label;

            public a_2(Uri uri) {
                this.uri = uri;
            }

            public a_2 n(String mimeType) { this.mimeType = mimeType; return this; }
            public a_2 m(String language) { this.language = language; return this; }
            public a_2 l(String label) { this.label = label; return this; }
            public k_2 i() { return new k_2(this); }
        }
    }
}
