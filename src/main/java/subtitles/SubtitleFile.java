/*
 * Holds a caption list and hands back that same list, not a copy, as a wildcard-typed collection.
 */
package subtitles;

import java.util.Collection;
import java.util.List;

import captions.Caption;

public class SubtitleFile {
    private final List<Caption> captions;

    public SubtitleFile(List<Caption> captions) {
        this.captions = captions;
    }

    public Collection<? extends Caption> getCaptions() {
        return captions;
    }
}
