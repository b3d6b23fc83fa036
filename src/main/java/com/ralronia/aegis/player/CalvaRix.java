/*
 * Declares the player's public API: loading a PlaybackConfig, transport and position, volume,
 * track and subtitle choice, caption search, media details and lifecycle. It also declares the
 * PlaybackEventListener that addListener and removeListener manage.
 */
package com.ralronia.aegis.player;

import captions.CaptionListener;

import config.PlaybackConfig;

import media.CaptionInfo;
import media.ErrorDescription;
import media.MediaInfo;
import media.Track;

import subtitles.SubtitleStyle;

/**
 * The public player. Calls are made on the main thread; listeners are called there too.
 */
public interface CalvaRix {

    interface PlaybackEventListener {
        /** A load has started; no player exists yet. */
        void onLoading(PlaybackConfig config);

        /** The player reached its first ready state. */
        void onLoaded(PlaybackConfig config);

        /**
         * The engine's error while it loads the media, before the first ready state (a refused
         * license, a failing manifest). A refused playback-info request reaches onError.
         */
        void onLoadError(PlaybackConfig config, ErrorDescription error);

        void onError(PlaybackConfig config, ErrorDescription error);

        void onMediaEnded(PlaybackConfig config);

        /**
         * CalvaRixControlView reads only playWhenReady from this callback, to label its play
         * button.
         */
        void onPlayerStateChanged(boolean playWhenReady, int state);

        void onProgress(long positionMs);

        void onBufferUpdate(long bufferedMs);

        void onPlaybackSpeedChanged(float speed);

        /** Every track, then the selected ones. */
        void onTracksChanged(Track[] tracks, Track[] selectedTracks);
    }

    /**
     * PlayerControl overrides this to always throw, so a controller gets its input another way.
     */
    void load(PlaybackConfig config);

    void prepareAndPlay();

    void setPlaying(boolean play);

    boolean isPlaying();

    int getPlaybackState();

    /**
     * Takes milliseconds: CaptionPanel passes a caption's position, which Caption keeps in
     * milliseconds.
     */
    void seekTo(long position);

    long getCurrentPosition();

    long getBufferedPosition();

    long getDuration();

    void setPlaybackSpeed(float speed);

    float getPlaybackSpeed();

    void setMuted(boolean muted);

    boolean isMuted();

    void setVolume(float volume);

    Track[] getTracks();

    /** The selected tracks. */
    Track[] getAvailableTracks();

    void selectTracks(Track[] tracks);

    boolean hasSubtitles();

    void setSubtitleStyle(SubtitleStyle style);

    /** Loads the selected caption file and returns the captions holding the text. */
    void getCaptions(String text, CaptionListener listener);

    /**
     * PlayerMaps.loadResultToMap reads a MediaInfo's mode, id, title, description and durationMs
     * for the load reply.
     */
    MediaInfo getMediaInfo();

    CaptionInfo getCaptionInfo();

    Object getStat(String name);

    boolean isAvailable();

    void addListener(PlaybackEventListener listener);

    void removeListener(PlaybackEventListener listener);

    void stop();

    void release();
}
