// Stand-in for android.support.v4.media.MediaMetadataCompat: wraps the framework's MediaMetadata.
package android.support.v4.media;

import android.media.MediaMetadata;

public class MediaMetadataCompat {
    public final MediaMetadata metadata;

    MediaMetadataCompat(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Has no put methods, unlike the library's Builder, so the metadata it builds is always empty.
     */
    public static class Builder {
        private final MediaMetadata.Builder builder = new MediaMetadata.Builder();

        /** build */
        public MediaMetadataCompat a() {
            return new MediaMetadataCompat(builder.build());
        }
    }
}
