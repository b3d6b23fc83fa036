/*
 * Sends one playback session's analytics to a backend as JSON POST requests. logEvent and its
 * wrappers send an event name and a text value to /events, and sendStats parses a JSON string and
 * sends it to /stats. Both paths go through post, which adds the session id and queues the
 * request. A single-thread executor sends every request, so requests leave in queue order and the
 * caller never waits on the network. After release shuts that executor down, post drops new
 * requests; buildStats only assembles a stats object and sends nothing.
 */
package analytics;

import android.os.SystemClock;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics sink of one playback session. Events go to the backend's /events and stats to
 * its /stats, posted in order on a single background thread.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    private final String baseUrl;
    private final String sessionId;
    /**
     * Start of the session on the elapsed-realtime clock, which keeps counting through deep sleep
     * and ignores wall-clock changes; getSessionTime measures from it.
     */
    private final long startedAt = SystemClock.elapsedRealtime();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public Analytics(String baseUrl, String sessionId) {
        this.baseUrl = baseUrl;
        this.sessionId = sessionId;
    }

    /**
     * Builds the periodic stats; positions, buffer and counters are in whole seconds.
     */
    public static JSONObject buildStats(long sessionTime, int position, int buffer, int playerState,
                                        int totalPlayed, int totalCovered, double rate,
                                        boolean buffering, boolean fullscreen, int droppedFrames,
                                        int stalls, boolean audio, boolean video, boolean visible,
                                        JSONObject quality, int videoBitrate, JSONArray tracks)
            throws JSONException {
        return new JSONObject()
                .put("sessionTime", sessionTime).put("position", position).put("buffer", buffer)
                .put("state", playerState).put("totalPlayed", totalPlayed)
                .put("totalCovered", totalCovered).put("rate", rate).put("buffering", buffering)
                .put("fullscreen", fullscreen).put("droppedFrames", droppedFrames)
                .put("stalls", stalls).put("audio", audio).put("video", video)
                .put("visible", visible).put("quality", quality)
                .put("videoBitrate", videoBitrate).put("tracks", tracks);
    }

    /** Seconds since the session began. */
    public long getSessionTime() {
        // Integer division truncates: 2,999 ms after start gives 2, not 3.
        return (SystemClock.elapsedRealtime() - startedAt) / 1000;
    }

    public void logEvent(String name, String value) {
        try {
            post("/events", new JSONObject().put("event", name).put("value", value));
        } catch (JSONException e) {
            // A JSON failure is logged and the event dropped, so logging never throws to the
            // caller.
            Log.e(TAG, "event " + name, e);
        }
    }

    public void addTrack(String json) {
        logEvent("track", json);
    }

    public void setStartPositionSource(String source) {
        logEvent("startPositionSource", source);
    }

    public void onSecondPlayed(int second) {
        logEvent("secondPlayed", String.valueOf(second));
    }

    public void sendStats(String json) {
        try {
            // Text that is not a JSON object throws JSONException, so it is logged and nothing is
            // sent.
            post("/stats", new JSONObject(json));
        } catch (JSONException e) {
            Log.e(TAG, "stats", e);
        }
    }

    /** Posts what is queued, then stops the sender. */
    public void release() {
        // shutdown lets tasks already queued finish but takes no new ones; post checks isShutdown
        // first so that later calls return quietly.
        sender.shutdown();
    }

    private void post(String path, JSONObject body) throws JSONException {
        // The session id is written into the body object itself, and the body is serialised on the
        // calling thread, so the queued task carries only finished bytes.
        byte[] bytes = body.put("session", sessionId).toString().getBytes(StandardCharsets.UTF_8);
        if (sender.isShutdown()) return;
        sender.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
                // Only exactly 200 counts as success; any other code, 204 included, is logged as a
                // warning and the request is not retried.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, path + " answered " + connection.getResponseCode());
                }
                connection.disconnect();
            } catch (Exception e) {
                // Every failure, from a malformed URL to a network error, ends as a warning here,
                // so nothing reaches the caller or the other queued tasks.
                Log.w(TAG, path + " failed: " + e);
            }
        });
    }
}
