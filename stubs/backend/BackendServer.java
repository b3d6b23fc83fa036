// Stand-in for the maker's backend server: playback info, HLS meta, license and stats.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class BackendServer {
    private final Map<String, List<String>> received =
            Map.of("/stats", new ArrayList<>(), "/events", new ArrayList<>());
    private final HttpServer server;
    private final File dataDir;

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) {
        return start(port, new File("stubs/backend/data"));
    }

    public static BackendServer start(int port, File dataDir) {
        try {
            return new BackendServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> received(String path) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(path, List.of()));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String call = ex.getRequestMethod() + " " + path;
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (call.equals("GET /playback-info")) {
                playbackInfo(ex, param(ex, "media"), param(ex, "token"));
            } else if (call.equals("GET /a/")) {
                hlsMeta(ex, param(ex, "p"), param(ex, "o"));
            } else if (call.equals("POST /license")) {
                license(ex, body);
            } else if (call.equals("POST /stats") || call.equals("POST /events")) {
                keep(ex, path, body);
            } else if (call.startsWith("GET /media/")) {
                media(ex, path.substring("/media/".length()));
            } else {
                send(ex, 404, obj("message", "no such endpoint: " + call));
            }
        } catch (Exception e) {
            send(ex, 500, "{\"message\": " + JSONObject.quote(e.toString()) + "}");
        } finally {
            ex.close();
        }
    }

    private void playbackInfo(HttpExchange ex, String media, String token) throws Exception {
        JSONObject v = video("id", media);
        if (v == null || !v.getString("mediaToken").equals(token)) {
            send(ex, v == null ? 404 : 403, obj("code", 3101, "message", "unknown media or token"));
            return;
        }
        JSONObject out = copy(v, obj(), "id", "title", "description", "duration", "format");
        String manifest = baseUrl() + "/media/" + v.getString("manifest");
        out.put(v.getString("format").equals("hlse") ? "hls" : "dash", manifest);
        out.put("license", baseUrl() + "/license/wv");
        JSONArray list = v.has("captions") ? v.getJSONArray("captions") : new JSONArray();
        JSONArray captions = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            // A caption given by "url" is passed on as it is, else its "file" is served here.
            JSONObject url = obj("url", c.has("url") ? c.getString("url") : baseUrl() + "/media/" + c.getString("file"));
            captions.put(copy(c, url, "language", "label", "kind", "role"));
        }
        out.put("captions", captions);
        send(ex, 200, copy(v, out, "maxBitrateKbps", "forceL3", "features", "chapters", "auth"));
    }

    private void hlsMeta(HttpExchange ex, String p, String token) throws Exception {
        JSONObject v = "hls".equals(p) ? video("mediaToken", token) : null;
        if (v == null) {
            send(ex, 404, "text/plain", b64(obj("message", "unknown media token")));
        } else {
            JSONObject out = obj("url", baseUrl() + "/media/" + v.getString("manifest"));
            if (v.has("annotations")) {
                out.put("annotations", v.getJSONArray("annotations").toString());
            }
            send(ex, 200, "text/plain", b64(copy(v, out, "id", "title", "description", "duration")));
        }
    }

    private void license(HttpExchange ex, String body) throws Exception {
        JSONObject t;
        try {
            byte[] token = Base64.getDecoder().decode(new JSONObject(body).getString("token"));
            t = new JSONObject(new String(token, StandardCharsets.UTF_8));
        } catch (Exception e) {
            t = null;
        }
        JSONObject v = t == null ? null : video("id", t.optString("mediaId"));
        if (t == null || !t.optString("kind").equals("wv")) {
            send(ex, 400, obj("code", 2010, "message", "bad license token"));
        } else if (v == null || !v.getString("mediaToken").equals(t.optString("mediaToken"))) {
            send(ex, 403, obj("code", 2011, "message", "unknown media"));
        } else if (!v.optString("auth").equals(t.optString("auth"))) {
            send(ex, 403, obj("code", 2012, "message", "not authorised"));
        } else if (v.optJSONObject("licenseError") != null) {
            JSONObject err = v.getJSONObject("licenseError");
            send(ex, err.getInt("status"), copy(err, obj(), "code", "message"));
        } else {
            JSONObject lic = v.optJSONObject("license") != null ? v.getJSONObject("license") : obj();
            JSONObject out = obj("license", b64("license:" + v.getString("id") + ":" + t.optString("request")));
            if (lic.has("resumeTime") || lic.has("syncDelta")) {
                out.put("lastResumeTime", copy(lic, obj(), "resumeTime", "syncDelta"));
            }
            copy(lic, out, "tags");
            if (lic.has("annotations")) {
                out.put("annotationCode", b64(lic.getJSONArray("annotations")));
            }
            send(ex, 200, out);
        }
    }

    private void keep(HttpExchange ex, String path, String body) throws Exception {
        Object json;
        try {
            json = new JSONTokener(body).nextValue();
        } catch (JSONException e) {
            json = null;
        }
        if (!(json instanceof JSONObject || json instanceof JSONArray)) {
            send(ex, 400, obj("message", "body is not JSON"));
            return;
        }
        synchronized (received) {
            received.get(path).add(body);
            json = obj("received", received.get(path).size());
        }
        send(ex, 200, json);
    }

    private void media(HttpExchange ex, String name) throws Exception {
        String type = Map.of("mpd", "application/dash+xml", "m3u8", "application/x-mpegURL", "vtt", "text/vtt")
                .get(name.substring(name.lastIndexOf('.') + 1));
        File f = new File(dataDir, name);
        if (type == null || name.contains("/") || !f.isFile()) {
            send(ex, 404, obj("message", "no such file: " + name));
        } else {
            send(ex, 200, type, Files.readString(f.toPath()));
        }
    }

    private JSONObject video(String key, String value) throws Exception {
        JSONArray videos = new JSONArray(Files.readString(new File(dataDir, "videos.json").toPath()));
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).optString(key).equals(value)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject obj(Object... pairs) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws Exception {
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    private static String param(HttpExchange ex, String name) {
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String b64(Object text) {
        return Base64.getEncoder().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, Object json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }
}
