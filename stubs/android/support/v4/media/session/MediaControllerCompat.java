// Stand-in for android.support.v4.media.session.MediaControllerCompat: wraps the framework's
// MediaController.
package android.support.v4.media.session;

import android.app.Activity;
import android.media.session.MediaController;

public class MediaControllerCompat {
    final MediaController controller;

    MediaControllerCompat(MediaController controller) {
        this.controller = controller;
    }

    public static void setMediaController(Activity activity, MediaControllerCompat controller) {
        activity.setMediaController(controller.controller);
    }

    /** getPlaybackState */
    public PlaybackStateCompat b() {
        return new PlaybackStateCompat(controller.getPlaybackState());
    }
}
