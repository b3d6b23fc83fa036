/*
 * Immutable cue holding a start position in milliseconds and its text, which CaptionParser joins
 * from several lines with newlines.
 */
package captions;

/**
 * One cue of a caption file; the position is its start in milliseconds.
 */
public class Caption {
    private final long position;
    private final String text;

    public Caption(long position, String text) {
        this.position = position;
        this.text = text;
    }

    public long getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
