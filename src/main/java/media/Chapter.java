/*
 * toString returns only the title, so lists that render items by toString show titles, and the
 * position remains a string for callers to parse.
 */
package media;

/**
 * A chapter of the media: its title, shown in the chapter list, and its start as a string of
 * seconds.
 */
public class Chapter {
    private final String title;
    private final String position;

    public Chapter(String title, String position) {
        this.title = title;
        this.position = position;
    }

    public String getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return title;
    }
}
