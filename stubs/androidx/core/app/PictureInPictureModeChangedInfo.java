// Stand-in for androidx.core.app.PictureInPictureModeChangedInfo: whether the activity is now in
// picture-in-picture mode.
package androidx.core.app;

/**
 * Carries no new Configuration, unlike the library's class, which also gives it.
 */
public class PictureInPictureModeChangedInfo {
    private final boolean inPictureInPictureMode;

    public PictureInPictureModeChangedInfo(boolean inPictureInPictureMode) {
        this.inPictureInPictureMode = inPictureInPictureMode;
    }

    /** isInPictureInPictureMode */
    public boolean a() {
        return inPictureInPictureMode;
    }
}
