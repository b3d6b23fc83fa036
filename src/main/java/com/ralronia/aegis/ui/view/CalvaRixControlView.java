/*
 * Control overlay for a CalvaRix. Play and pause toggles playback, the captions button shows or
 * hides the CaptionPanel, and the fullscreen button flips a stored flag and passes it to the
 * FullscreenActionListener. setPlayer hands the player to the panel and registers this view for
 * playback events. Of those events only onPlayerStateChanged does anything, relabelling the play
 * button from playWhenReady.
 */
package com.ralronia.aegis.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import app.player.CaptionPanel;

import com.ralronia.aegis.player.CalvaRix;

import config.PlaybackConfig;

import media.ErrorDescription;
import media.Track;

import ui.FullscreenActionListener;
import ui.R;

/**
 * The player's controls: play and pause, the caption panel and fullscreen, which the host does
 * through the listener.
 */
public class CalvaRixControlView extends FrameLayout implements CalvaRix.PlaybackEventListener {

    private final Button playPause;
    private final Button fullscreenButton;
    private final CaptionPanel captionPanel;
    private CalvaRix player;
    private FullscreenActionListener fullscreenListener;
    private boolean fullscreen;

    public CalvaRixControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.player_controls, this);
        playPause = findViewById(R.id.play_pause_button);
        fullscreenButton = findViewById(R.id.fullscreen_button);
        captionPanel = findViewById(R.id.caption_panel);
        // The player is read at click time, so setPlayer has to run before the first click.
        playPause.setOnClickListener(v -> player.setPlaying(!player.isPlaying()));
        findViewById(R.id.captions_button).setOnClickListener(v ->
                captionPanel.setVisibility(captionPanel.getVisibility() == VISIBLE ? GONE : VISIBLE));
        fullscreenButton.setOnClickListener(v -> setFullscreen(!fullscreen));
    }

    /** The buttons work once the player is set. */
    public void setPlayer(CalvaRix player, FullscreenActionListener fullscreenListener) {
        this.player = player;
        this.fullscreenListener = fullscreenListener;
        captionPanel.setPlayer(player);
        // From here on the play label follows the player through onPlayerStateChanged.
        player.addListener(this);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean enter) {
        // The flag and the label change before the listener is told, so the listener already sees
        // isFullscreen equal to enter.
        fullscreen = enter;
        fullscreenButton.setText(enter ? R.string.exit_fullscreen : R.string.fullscreen);
        fullscreenListener.onFullscreenAction(enter);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Labels by intent rather than state: while buffering with playWhenReady true, the button
        // already reads pause.
        playPause.setText(playWhenReady ? R.string.pause : R.string.play);
    }

    @Override public void onLoading(PlaybackConfig config) {}
    @Override public void onLoaded(PlaybackConfig config) {}
    @Override public void onLoadError(PlaybackConfig config, ErrorDescription error) {}
    @Override public void onError(PlaybackConfig config, ErrorDescription error) {}
    @Override public void onMediaEnded(PlaybackConfig config) {}
    @Override public void onProgress(long positionMs) {}
    @Override public void onBufferUpdate(long bufferedMs) {}
    @Override public void onPlaybackSpeedChanged(float speed) {}
    @Override public void onTracksChanged(Track[] tracks, Track[] selectedTracks) {}
}
