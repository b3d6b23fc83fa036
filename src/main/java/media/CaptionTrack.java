/*
 * Immutable description of one caption file: where to load it, its language, label, kind and role.
 * The url may be a web address or a bare local path, which CaptionSearcher opens as a file URL.
 */
package media;

public class CaptionTrack {
    private final String url;
    private final String language;
    private final String label;
    private final String kind;
    private final String role;

    public CaptionTrack(String url, String language, String label, String kind, String role) {
        this.url = url;
        this.language = language;
        this.label = label;
        this.kind = kind;
        this.role = role;
    }

    public String getUrl() {
        return url;
    }

    public String getLanguage() {
        return language;
    }

    public String getLabel() {
        return label;
    }

    public String getKind() {
        return kind;
    }

    public String getRole() {
        return role;
    }
}
