/*
 * Carries one load's caller choices as plain public fields with no checks of their own: what to
 * play and its token, where to start and whether to resume, captions, bitrate limits, clip bounds
 * and buffer size. SessionController reads isOffline to choose the download record and passes
 * autoPlay and the whole config on inside PlaybackParams.
 */
package config;

import java.util.Map;

/**
 * What a caller plays. playbackInfo is Base64 JSON whose "mediaId" names the media; DashPlayer
 * reads it for streamed media, and mediaId for downloaded media (isOffline). mediaToken authorises
 * the media at the backend. Times are in milliseconds.
 */
public class PlaybackConfig {
    public String playbackInfo;
    public String mediaId;
    public String mediaToken;
    /** Downloaded media, played from its stored manifest and keys. */
    public boolean isOffline;
    public boolean autoPlay = true;
    /** A negative start time leaves the start to the stored or server position. */
    public int startTime = -1;
    public boolean resumeEnabled;
    public boolean networkMonitorDisabled;
    public String captionLanguage;
    public boolean skipCaptions;
    public String captionSpec;
    public int maxBitrateKbps;
    public boolean forceLowestBitrate;
    public boolean forceHighestBitrate;
    public int clipStart;
    public int clipEnd;
    public int maxBufferMs;
    /** Values a host attaches; the player does not read them. */
    public Map<String, Object> extras;
}
