/*
 * Immutable pair of a note text and the video position, in milliseconds, where it appears.
 */
package annotations;

/**
 * A note shown at a position of the video, in milliseconds.
 */
public class VideoAnnotation {
    public final long time;
    public final String text;

    public VideoAnnotation(long time, String text) {
        this.time = time;
        this.text = text;
    }
}
