// Stand-in for com.google.android.gms.cast.MediaInfo: the media a sender loads on the receiver,
// with its metadata by Cast metadata key (title, subtitle), stream duration and custom data.
package com.google.android.gms.cast;

import java.util.Map;

import org.json.JSONObject;

public class MediaInfo {
    private final Map<String, String> metadata;
    private final long streamDuration;
    private final JSONObject customData;

    public MediaInfo(Map<String, String> metadata, long streamDuration, JSONObject customData) {
        this.metadata = metadata;
        this.streamDuration = streamDuration;
        this.customData = customData;
    }

    /**
     * This stub reads metadata straight from MediaInfo, unlike the Cast SDK, where it sits in the
     * MediaMetadata from getMetadata().
     */
    public String getString(String key) {
        return metadata.get(key);
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public JSONObject getCustomData() {
        return customData;
    }
}
