/*
 * Immutable record of the loaded media; durationMs is an int, so it holds at most 2147483647 ms,
 * about 24.8 days.
 */
package media;

/**
 * Details of the loaded media. Mode 2 is downloaded playback, 1 otherwise.
 */
public class MediaInfo {
    public final int mode;
    public final String id;
    public final String title;
    public final String description;
    public final int durationMs;

    public MediaInfo(int mode, String id, String title, String description, int durationMs) {
        this.mode = mode;
        this.id = id;
        this.title = title;
        this.description = description;
        this.durationMs = durationMs;
    }
}
