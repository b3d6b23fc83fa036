// Stand-in for the Cast framework's CastSession: a connected receiver with its media client, and
// the receiver's volume (0 to 1) and mute as the last calls set them.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final CastDevice device;
    private final RemoteMediaClient client = new RemoteMediaClient();
    private double volume = 1;
    private boolean mute;

    CastSession(CastDevice device) {
        this.device = device;
    }

    public CastDevice getCastDevice() {
        return device;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return client;
    }

    public double getVolume() {
        return volume;
    }

    /**
     * The volume is only stored here, whereas the Cast SDK's setVolume sends it to the receiver
     * and can throw IOException.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
