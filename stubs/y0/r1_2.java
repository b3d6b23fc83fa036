// Stand-in for the media engine (no codecs): TrackGroup (identity equality).
package y0;

public class r1_2 {
    public final int j;
    /** Track type from the first format's mime type: 2 video, 1 audio, 3 text, -1 unknown. */
    public final int type;
    private final x_2[] formats;

    public r1_2(x_2... formats) {
        this.formats = formats.clone();
        j = formats.length;
        String mime = j == 0 || formats[0].u == null ? "" : formats[0].u;
        // Every application/ type counts as text here; Media3 gives application/id3 the metadata
        // type, 5.
        type = mime.startsWith("video/") ? 2 : mime.startsWith("audio/") ? 1
                : mime.startsWith("text/") || mime.startsWith("application/") ? 3 : -1;
    }

    public x_2 c(int index) {
        return formats[index];
    }
}
