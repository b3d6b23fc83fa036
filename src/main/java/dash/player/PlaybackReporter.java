/*
 * Formats player events as name and value strings and passes them to an Analytics sink through one
 * helper that checks for null, so callers may pass a missing sink. Simple events carry an empty or
 * numeric value, while failures and track lists are sent as JSON text. The two error paths differ:
 * reportError falls back to the bare code if building the JSON fails, but reportStartError lets
 * the JSONException reach its caller.
 */
package dash.player;

import analytics.Analytics;

import media.Track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns player events into analytics events. A missing sink reports nothing.
 */
final class PlaybackReporter {

    private PlaybackReporter() {}

    /**
     * Every report goes through here, and with a null sink the event is dropped without throwing.
     */
    private static void log(Analytics analytics, String event, String value) {
        if (analytics != null) analytics.logEvent(event, value);
    }

    /** 0 before the first ready state, then 3 buffering, 4 ended, 1 playing, 2 paused. */
    static int playerStateCode(boolean started, int playbackState, boolean isPlaying) {
        // playbackState is compared only with 2 and 4, and any other value falls through to the
        // playing or paused split; for example, started with state 3 and isPlaying false gives 2.
        if (!started) return 0;
        if (playbackState == 2) return 3;
        if (playbackState == 4) return 4;
        return isPlaying ? 1 : 2;
    }

    static void reportLoaded(Analytics analytics) {
        log(analytics, "loaded", "");
    }

    static void reportEvent(Analytics analytics, String event) {
        log(analytics, event, "");
    }

    static void reportBuffering(Analytics analytics, boolean buffering) {
        log(analytics, "buffering", buffering ? "start" : "end");
    }

    static void reportSeek(Analytics analytics, boolean user, int seconds) {
        log(analytics, user ? "seek" : "autoSeek", String.valueOf(seconds));
    }

    static void reportPlaybackStats(Analytics analytics, Object stats) {
        if (stats != null) log(analytics, "playbackStats", stats.toString());
    }

    static void reportError(Analytics analytics, String tag, JSONObject device, PlayerError error) {
        try {
            reportFailure(analytics, "error", tag, device, error);
        } catch (JSONException e) {
            // A failure to build the JSON still leaves a trace: the event carries just the numeric
            // code, so code 5120 is logged as "5120".
            log(analytics, "error", String.valueOf(error.code));
        }
    }

    static void reportStartError(Analytics analytics, String tag, JSONObject device, PlayerError error)
            throws JSONException {
        // Unlike reportError, this passes a JSONException on to its caller, which must handle it.
        reportFailure(analytics, "startError", tag, device, error);
    }

    private static void reportFailure(Analytics analytics, String event, String tag, JSONObject device,
                                      PlayerError error) throws JSONException {
        // The value is one JSON object text holding tag, code, message, the HTTP status from
        // error.info and the device object. error.info must be non-null or this throws, and a null
        // message or device is left out because put with null removes the key.
        log(analytics, event, new JSONObject().put("tag", tag).put("code", error.code)
                .put("message", error.message).put("status", error.info.statusCode)
                .put("device", device).toString());
    }

    static void reportAudioCodec(Analytics analytics, String decoderName) {
        log(analytics, "audioCodec", decoderName);
    }

    static void reportVideoCodec(Analytics analytics, String decoderName) {
        log(analytics, "videoCodec", decoderName);
    }

    static void reportTracks(Analytics analytics, Track[] tracks) throws JSONException {
        // Each track becomes an object with type, bitrate and language, so id, codec and size are
        // not sent. A null array throws before anything is logged.
        JSONArray list = new JSONArray();
        for (Track t : tracks) {
            list.put(new JSONObject().put("type", t.type).put("bitrate", t.bitrate).put("language", t.language));
        }
        log(analytics, "tracks", list.toString());
    }

    static void reportVideoSize(Analytics analytics, int width, int height, float pixelRatio) {
        // Width 1920, height 1080 and ratio 1.0f give "1920x1080 1.0".
        log(analytics, "videoSize", width + "x" + height + " " + pixelRatio);
    }

    static void reportDrmEvent(Analytics analytics, String event) {
        log(analytics, "drm", event);
    }

    /** -1 marks a duration that could not be read. */
    static void reportLicenseDurations(Analytics analytics, long licenseRemaining, long playbackPeriod) {
        // Both numbers go into one comma-joined value, so 86400000 and -1 give "86400000,-1".
        log(analytics, "licenseDurations", licenseRemaining + "," + playbackPeriod);
    }

    static void setTags(Analytics analytics, String tags) {
        log(analytics, "tags", tags);
    }

    static void reportLicenseTime(Analytics analytics, long millis) {
        log(analytics, "licenseTime", String.valueOf(millis));
    }
}
