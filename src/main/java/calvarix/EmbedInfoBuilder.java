/*
 * Turns Dart's embed info map into a PlaybackConfig. build starts from a fresh default config and
 * overwrites each field from the key of the same name. Strings are cast directly, so a missing key
 * sets them to null. Booleans and ints go through flag and number, which keep the default when the
 * key is missing or mapped to null. EmbedInfoMapper writes the same keys the other way.
 */
package calvarix;

import config.PlaybackConfig;

import java.util.Map;

/**
 * Builds the PlaybackConfig from the embed info map that Dart sends with "load". The keys are the
 * config's field names; a missing key keeps the config's default. Dart's ints arrive as Integer
 * or Long.
 */
class EmbedInfoBuilder {
    private final Map<String, Object> map;

    EmbedInfoBuilder(Map<String, Object> map) {
        this.map = map;
    }

    PlaybackConfig build() {
        PlaybackConfig config = new PlaybackConfig();
        config.playbackInfo = (String) map.get("playbackInfo");
        config.mediaId = (String) map.get("mediaId");
        config.mediaToken = (String) map.get("mediaToken");
        config.isOffline = flag("isOffline", config.isOffline);
        config.autoPlay = flag("autoPlay", config.autoPlay);
        config.startTime = number("startTime", config.startTime);
        config.resumeEnabled = flag("resumeEnabled", config.resumeEnabled);
        config.networkMonitorDisabled = flag("networkMonitorDisabled", config.networkMonitorDisabled);
        config.captionLanguage = (String) map.get("captionLanguage");
        config.skipCaptions = flag("skipCaptions", config.skipCaptions);
        config.captionSpec = (String) map.get("captionSpec");
        config.maxBitrateKbps = number("maxBitrateKbps", config.maxBitrateKbps);
        config.forceLowestBitrate = flag("forceLowestBitrate", config.forceLowestBitrate);
        config.forceHighestBitrate = flag("forceHighestBitrate", config.forceHighestBitrate);
        config.clipStart = number("clipStart", config.clipStart);
        config.clipEnd = number("clipEnd", config.clipEnd);
        config.maxBufferMs = number("maxBufferMs", config.maxBufferMs);
        return config;
    }

    private boolean flag(String key, boolean fallback) {
        Object value = map.get(key);
        // A present value must be a Boolean; any other type throws ClassCastException.
        return value != null ? (Boolean) value : fallback;
    }

    private int number(String key, int fallback) {
        Object value = map.get(key);
        // Going through Number accepts both Integer and Long. A Long beyond int range keeps only
        // its low 32 bits, and a value that is not a number throws ClassCastException.
        return value != null ? ((Number) value).intValue() : fallback;
    }
}
