/*
 * Writes every PlaybackConfig field into a new HashMap under the key EmbedInfoBuilder reads for
 * it, plus "extras". Null fields are stored as null entries, so the map always holds all 18 keys,
 * with primitives boxed to Boolean or Integer.
 */
package calvarix;

import config.PlaybackConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The PlaybackConfig as the embed info map that Dart reads, with the keys EmbedInfoBuilder takes.
 */
final class EmbedInfoMapper {

    private EmbedInfoMapper() {
    }

    static Map<String, Object> toMap(PlaybackConfig config) {
        Map<String, Object> map = new HashMap<>();
        map.put("playbackInfo", config.playbackInfo);
        map.put("mediaId", config.mediaId);
        map.put("mediaToken", config.mediaToken);
        map.put("isOffline", config.isOffline);
        map.put("autoPlay", config.autoPlay);
        map.put("startTime", config.startTime);
        map.put("resumeEnabled", config.resumeEnabled);
        map.put("networkMonitorDisabled", config.networkMonitorDisabled);
        map.put("captionLanguage", config.captionLanguage);
        map.put("skipCaptions", config.skipCaptions);
        map.put("captionSpec", config.captionSpec);
        map.put("maxBitrateKbps", config.maxBitrateKbps);
        map.put("forceLowestBitrate", config.forceLowestBitrate);
        map.put("forceHighestBitrate", config.forceHighestBitrate);
        map.put("clipStart", config.clipStart);
        map.put("clipEnd", config.clipEnd);
        map.put("maxBufferMs", config.maxBufferMs);
        // EmbedInfoBuilder never reads "extras", so it is lost when this map is turned back into a
        // config.
        map.put("extras", config.extras);
        return map;
    }
}
