/*
 * Extends CalvaRix with the operations of a controller: releasing the engine, reporting auto
 * quality, taking a MediaInfo update and taking a ResumeListener. Its default load always throws
 * UnsupportedOperationException, so a config has to be turned into params before a controller
 * plays.
 */
package com.ralronia.aegis.player;

import config.PlaybackConfig;

import media.MediaInfo;

import resume.ResumeListener;

/**
 * What a playback controller offers beside the public player.
 */
public interface PlayerControl extends CalvaRix {

    /** Releases the engine. */
    void releasePlayer();

    boolean isAutoQuality();

    void onUpdate(MediaInfo info);

    /** The listener is asked whether to resume at a stored position. */
    void setSessionListener(ResumeListener listener);

    /**
     * A controller plays the params given to prepare(); the delegate turns a config into them.
     */
    @Override
    default void load(PlaybackConfig config) {
        throw new UnsupportedOperationException("prepare the controller with its params");
    }
}
