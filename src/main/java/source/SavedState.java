/*
 * Immutable snapshot of a playback session: the config, last position, caption language, track
 * list, speed and mute flag, all fixed at construction. The track array is kept as the same
 * reference that was passed in, so later changes to that array stay visible here.
 */
package source;

import config.PlaybackConfig;

import media.Track;

/**
 * What pack() keeps of a session for unpack() to restore.
 */
public class SavedState {
    public final PlaybackConfig source;
    public final long lastPosition;
    public final String captionLanguage;
    public final Track[] availableTracks;
    public final float playbackSpeed;
    public final boolean muted;

    public SavedState(PlaybackConfig source, long lastPosition, String captionLanguage,
                      Track[] availableTracks, float playbackSpeed, boolean muted) {
        this.source = source;
        this.lastPosition = lastPosition;
        this.captionLanguage = captionLanguage;
        this.availableTracks = availableTracks;
        this.playbackSpeed = playbackSpeed;
        this.muted = muted;
    }
}
