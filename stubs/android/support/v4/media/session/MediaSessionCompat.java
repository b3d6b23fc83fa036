// Stand-in for android.support.v4.media.session.MediaSessionCompat: hands on to the framework's
// MediaSession.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;

public class MediaSessionCompat {
    private final MediaSession session;

    public MediaSessionCompat(Context context, String tag) {
        session = new MediaSession(context, tag);
    }

    /** setActive */
    public void h(boolean active) {
        session.setActive(active);
    }

    /** getController */
    public MediaControllerCompat b() {
        return new MediaControllerCompat(session.getController());
    }

    public void setPlaybackState(PlaybackStateCompat state) {
        session.setPlaybackState(state.state);
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        session.setMetadata(metadata.metadata);
    }

    public void setCallback(Callback callback) {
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
        session.release();
    }

    /** The session's callbacks; play and pause come from the framework session. */
    public abstract static class Callback {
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
