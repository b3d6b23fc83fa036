/*
 * Static converters from player objects to the HashMaps, lists and strings that Dart reads. An
 * error becomes its code, message and httpStatus, and a MediaInfo becomes the load reply. Each
 * Track becomes one map in a list that keeps the array order, and an engine state number becomes
 * its name.
 */
package calvarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.ErrorDescription;
import media.MediaInfo;
import media.Track;

/**
 * The player's values as the maps, lists and names that Dart reads.
 */
final class PlayerMaps {

    private PlayerMaps() {
    }

    static Map<String, Object> errorToMap(ErrorDescription error) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", error.code);
        map.put("message", error.message);
        map.put("httpStatus", error.httpStatus);
        return map;
    }

    /** The engine's states: 1 idle, 2 buffering, 3 ready, 4 ended. */
    static String playbackStateName(int state) {
        // Every number other than 2, 3 and 4, including 1 and any unknown value, gives "idle".
        switch (state) {
            case 2:
                return "buffering";
            case 3:
                return "ready";
            case 4:
                return "ended";
            default:
                return "idle";
        }
    }

    /** The reply to load: the details of the loaded media. */
    static Map<String, Object> loadResultToMap(MediaInfo info) {
        Map<String, Object> map = new HashMap<>();
        map.put("mode", info.mode);
        map.put("mediaId", info.id);
        map.put("title", info.title);
        map.put("description", info.description);
        // Here the keys differ from the field names: id goes out as "mediaId" and durationMs as
        // "duration".
        map.put("duration", info.durationMs);
        return map;
    }

    static List<Map<String, Object>> tracksToMaps(Track[] tracks) {
        List<Map<String, Object>> list = new ArrayList<>();
        // An empty array gives an empty list.
        for (Track track : tracks) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", track.id);
            map.put("type", track.type);
            map.put("bitrate", track.bitrate);
            map.put("codec", track.codec);
            map.put("width", track.width);
            map.put("height", track.height);
            map.put("name", track.name);
            map.put("language", track.language);
            list.add(map);
        }
        return list;
    }
}
