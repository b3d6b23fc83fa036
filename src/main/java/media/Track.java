/*
 * Immutable track whose identity is only its id plus its type: equals ignores bitrate, codec, size
 * and names. NONE and ADAPTIVE, both with id -1, stay distinct only because their types differ, 3
 * and 2.
 */
package media;

/**
 * A track of the loaded media. Type 1 is audio, 2 video, 3 text; the id encodes the renderer,
 * group and format indices.
 */
public class Track {

    /** Selecting it turns captions off. */
    public static final Track NONE = new Track(-1, 3, 0, null, 0, 0, "none", null);
    /** Selecting it clears any fixed video choice. */
    public static final Track ADAPTIVE = new Track(-1, 2, 0, null, 0, 0, "auto", null);

    public final int id;
    public final int type;
    public final int bitrate;
    public final String codec;
    public final int width;
    public final int height;
    /** The caption language for text tracks. */
    public final String name;
    public final String language;

    public Track(int id, int type, int bitrate, String codec, int width, int height, String name,
                 String language) {
        this.id = id;
        this.type = type;
        this.bitrate = bitrate;
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.name = name;
        this.language = language;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Track && ((Track) o).id == id && ((Track) o).type == type;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so the two agree; id 5 with type 2 hashes to 157.
        return 31 * id + type;
    }
}
