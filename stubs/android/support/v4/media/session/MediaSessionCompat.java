// Stand-in for android.support.v4.media.session.MediaSessionCompat: hands on to the framework's
// MediaSession and keeps the last playback state and the callback for its controller.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;

public class MediaSessionCompat {
    final MediaSession session;
    private final MediaControllerCompat controller = new MediaControllerCompat(this);
    PlaybackStateCompat state;
    Callback callback;

    public MediaSessionCompat(Context context, String tag) {
        session = new MediaSession(context, tag);
    }

    /** setActive */
    public void h(boolean active) {
        session.setActive(active);
    }

    /** getController */
    public MediaControllerCompat b() {
        return controller;
    }

    public void setPlaybackState(PlaybackStateCompat state) {
        this.state = state;
        session.setPlaybackState(state.state);
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        session.setMetadata(metadata.metadata);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        // Only play and pause are passed on from the framework session. Its other requests never
        // reach the callback here, unlike the library, which maps them all.
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                callback.i();
            }

            @Override
            public void onPause() {
                callback.h();
            }
        });
    }

    /** release */
    public void g() {
        callback = null;
        session.release();
    }

    /** What the session is asked to do. */
    public abstract static class Callback {
        /** Two further requests that the session passes on to no one here. */
        public void z() {
        }

        public void A() {
        }

        /** onPlay */
        public void i() {
        }

        /** onPause */
        public void h() {
        }
    }
}
