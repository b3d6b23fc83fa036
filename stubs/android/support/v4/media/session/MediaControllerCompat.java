// Stand-in for android.support.v4.media.session.MediaControllerCompat: the controller of a session
// in this process, set on an activity; its transport controls reach the session's callback.
package android.support.v4.media.session;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class MediaControllerCompat {
    private static final Map<Activity, MediaControllerCompat> controllers = new WeakHashMap<>();
    private final MediaSessionCompat session;

    MediaControllerCompat(MediaSessionCompat session) {
        this.session = session;
    }

    public static void setMediaController(Activity activity, MediaControllerCompat controller) {
        activity.setMediaController(controller.session.session.getController());
        controllers.put(activity, controller);
    }

    public static MediaControllerCompat getMediaController(Activity activity) {
        return controllers.get(activity);
    }

    /** getPlaybackState */
    public PlaybackStateCompat b() {
        return session.state;
    }

    public TransportControls getTransportControls() {
        return new TransportControls();
    }

    /** Play and pause, as a media button or another app sends them; nothing once released. */
    public class TransportControls {
        public void play() {
            if (session.callback != null) session.callback.i();
        }

        public void pause() {
            if (session.callback != null) session.callback.h();
        }
    }
}
