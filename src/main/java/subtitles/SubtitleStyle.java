/*
 * Immutable pair of caption colours, a foreground and a background, set once at construction and
 * read directly.
 */
package subtitles;

/**
 * How captions are drawn: colours as ARGB ints.
 */
public class SubtitleStyle {
    public final int foregroundColor;
    public final int backgroundColor;

    public SubtitleStyle(int foregroundColor, int backgroundColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }
}
