// Stand-in for android.support.v4.media.session.PlaybackStateCompat: wraps the framework's
// PlaybackState.
package android.support.v4.media.session;

import android.media.session.PlaybackState;

/**
 * Keeps only a framework PlaybackState and, unlike the library class, offers no getState,
 * fromPlaybackState or getPlaybackState.
 */
public class PlaybackStateCompat {
    public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;
    public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;
    public static final long ACTION_PAUSE = PlaybackState.ACTION_PAUSE;
    public static final long ACTION_PLAY = PlaybackState.ACTION_PLAY;
    public static final long ACTION_PLAY_PAUSE = PlaybackState.ACTION_PLAY_PAUSE;

    final PlaybackState state;

    PlaybackStateCompat(PlaybackState state) {
        this.state = state;
    }

    /** getActions */
    public long b() {
        return state.getActions();
    }

    public static class Builder {
        private final PlaybackState.Builder builder = new PlaybackState.Builder();

        /** setActions */
        public Builder c(long actions) {
            builder.setActions(actions);
            return this;
        }

        public Builder setState(int state, long position, float speed) {
            builder.setState(state, position, speed);
            return this;
        }

        /** build */
        public PlaybackStateCompat b() {
            return new PlaybackStateCompat(builder.build());
        }
    }
}
