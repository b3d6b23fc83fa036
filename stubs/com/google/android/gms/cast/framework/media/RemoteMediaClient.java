// Stand-in for the Cast framework's RemoteMediaClient: the media a sender loaded on the receiver,
// and the receiver's position, rate and play state as the last calls set them.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaSeekOptions;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
    private MediaInfo mediaInfo;
    private long position;
    private double rate = 1;
    private boolean playing;

    /** Loads the media on the receiver, which plays it from the start. */
    public void load(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        position = 0;
        playing = true;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void seek(MediaSeekOptions options) {
        position = options.getPosition();
    }

    /**
     * The position stays fixed between calls here, unlike the Cast SDK, which advances the
     * estimate by the time elapsed while the receiver plays.
     */
    public long getApproximateStreamPosition() {
        return position;
    }

    public void setPlaybackRate(double rate) {
        this.rate = rate;
    }

    public double getPlaybackRate() {
        return rate;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void togglePlayback() {
        playing = !playing;
    }
}
