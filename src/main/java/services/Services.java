/*
 * Talks to the backend over HTTP for playback info and reads per-media download records from app
 * storage. Both calls first work out the media id: from the decoded playback info when it is
 * present, otherwise from the config's own id, so one config always maps to one id. get() builds a
 * fresh instance on every call, and the only state an instance holds is the downloads folder under
 * the app's files directory.
 */
package services;

import android.content.Context;

import config.PlaybackConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

import util.PlayerUtils;

/**
 * The backend: playback info comes from it, downloaded media keeps its own in a download record.
 * Its address is the system property "dash.player.backend".
 */
public class Services {

    /** A non-200 answer: its HTTP status, and the "code" and "message" of its JSON body if any. */
    public static class RequestException extends IOException {
        public final int status;
        public final int code;

        RequestException(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final File downloads;

    private Services(Context context) {
        downloads = new File(context.getFilesDir(), "downloads");
    }

    public static Services get(Context context) {
        return new Services(context);
    }

    public static String baseUrl() {
        return System.getProperty("dash.player.backend", "https://meta.example");
    }

    private static String mediaId(PlaybackConfig config) throws IOException, JSONException {
        return config.playbackInfo == null ? config.mediaId : PlayerUtils.decodeMediaId(config.playbackInfo);
    }

    /** The playback info JSON of the media. Blocks: call it off the main thread. */
    public String fetchPlaybackInfo(PlaybackConfig config) throws IOException, JSONException {
        String url = baseUrl() + "/playback-info?media=" + URLEncoder.encode(mediaId(config), "UTF-8")
                + "&token=" + URLEncoder.encode(String.valueOf(config.mediaToken), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        // A non-200 answer puts its body on the error stream, which may be null, so the read loop
        // checks the stream first and an absent body reads as empty text.
        InputStream stream = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; stream != null && (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        String body = bytes.toString("UTF-8");
        connection.disconnect();
        if (status == HttpURLConnection.HTTP_OK) return body;
        // Only a body starting with "{" is parsed. Plain text yields code -1 and a null message,
        // while a body that starts with "{" but is not valid JSON throws JSONException instead of
        // RequestException.
        JSONObject error = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        throw new RequestException(status, error.optInt("code", -1), error.optString("message", null));
    }

    /**
     * The download record of downloaded media: "playbackInfo", "ext_manf" (the manifest path),
     * "ext_k" (the Base64 key set id) and optionally "annotations" (Base64 annotations).
     */
    public JSONObject readDownload(PlaybackConfig config) throws IOException, JSONException {
        // For media id "abc" this reads downloads/abc/download.json under the files directory. A
        // missing file surfaces as an IOException from Files.readAllBytes.
        File record = new File(new File(downloads, mediaId(config)), "download.json");
        return new JSONObject(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8));
    }
}
