/*
 * Stateless static helpers: each method works only from its arguments, the Build constants or the
 * system services it queries. Track ids made by createTrack are read back by the three index
 * methods. createToken reuses decodeMediaId so that it names the media the same way Services does.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import annotations.VideoAnnotation;

import auth.AuthInfo;

import config.PlaybackConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import media.CaptionTrack;
import media.Track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the player. A track id packs the renderer, group and format indices into
 * 10-bit fields: renderer 2, group 0, format 3 give (2 << 20) | 3.
 */
public final class PlayerUtils {

    private PlayerUtils() {}

    public static Track createTrack(int renderer, int group, int format, int trackType, y0.x_2 f) {
        // Group and format must stay below 1024 to read back unchanged. For example, renderer 1,
        // group 2, format 5 gives 1048576 + 2048 + 5 = 1050629.
        int id = (renderer << 20) | (group << 10) | format;
        return new Track(id, trackType, f.q, f.u, f.z, f.A, f.k, f.k);
    }

    public static int rendererIndexOf(int id) {
        // A negative id means no track, so every index reads -1. For 1050629, shifting right by 20
        // gives renderer 1.
        return id < 0 ? -1 : id >> 20;
    }

    public static int groupIndexOf(int id) {
        // 1050629 >> 10 is 1026, and 1026 & 0x3FF keeps the low ten bits, which is 2.
        return id < 0 ? -1 : (id >> 10) & 0x3FF;
    }

    public static int formatIndexOf(int id) {
        // 1050629 & 0x3FF gives format 5.
        return id < 0 ? -1 : id & 0x3FF;
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static JSONObject videoQualityInfo(boolean auto, Set<Integer> bitrates, y0.x_2 current)
            throws JSONException {
        // The TreeSet lists bitrates in ascending order, so {800, 200} becomes [200, 800]. With no
        // current format, "current" reports 0.
        return new JSONObject().put("auto", auto).put("bitrates", new JSONArray(new TreeSet<>(bitrates)))
                .put("current", current == null ? 0 : current.q);
    }

    public static JSONArray tracksInfo(y0.y1_2 tracks) throws JSONException {
        JSONArray groups = new JSONArray();
        // One object per group, in the order the tracks give them.
        for (y0.y1_2.a_2 group : tracks.b()) {
            groups.put(new JSONObject().put("type", group.d()).put("selected", group.f()));
        }
        return groups;
    }

    /** The monitor is skipped where the system offers no connectivity service. */
    public static boolean skipNetworkMonitor(Context context) {
        return context.getSystemService(ConnectivityManager.class) == null;
    }

    /** playbackInfo is Base64 of JSON whose "mediaId" names the media. */
    public static String decodeMediaId(String playbackInfo) throws UnsupportedEncodingException, JSONException {
        // getString throws JSONException when the decoded JSON has no "mediaId".
        return new JSONObject(new String(Base64.decode(playbackInfo, Base64.NO_WRAP), "UTF-8"))
                .getString("mediaId");
    }

    /** The track whose role is "main", else the first; null without tracks. */
    public static CaptionTrack defaultCaptionTrack(Context context, ArrayList<CaptionTrack> tracks) {
        for (CaptionTrack track : tracks) {
            // The first "main" track wins even if others follow; list order matters only when
            // there is none.
            if ("main".equals(track.getRole())) return track;
        }
        return tracks.isEmpty() ? null : tracks.get(0);
    }

    public static boolean hasCaptionLanguage(String language, ArrayList<CaptionTrack> tracks) {
        for (CaptionTrack track : tracks) {
            // A null language never matches, and tracks without a language are skipped.
            if (track.getLanguage() != null && track.getLanguage().equals(language)) return true;
        }
        return false;
    }

    public static String userAgent(Context context, String appName) {
        // The app name is followed by the Android release, so "Player" gives "Player (Linux;
        // Android " plus the release and ")".
        return appName + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }

    /** Cronet is used wherever its engine is on the class path. */
    public static boolean useCronet(Context context) {
        try {
            // Only whether the class can be loaded decides the answer; no engine is created here.
            Class.forName("org.chromium.net.CronetEngine");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static JSONObject deviceInfo(Context context) throws JSONException {
        return new JSONObject().put("model", Build.MODEL).put("manufacturer", Build.MANUFACTURER)
                .put("sdk", Build.VERSION.SDK_INT);
    }

    public static String stateName(int state) {
        // Values outside 1 to 4, such as 0 or 5, read as "UNKNOWN".
        switch (state) {
            case 1: return "IDLE";
            case 2: return "BUFFERING";
            case 3: return "READY";
            case 4: return "ENDED";
            default: return "UNKNOWN";
        }
    }

    /** A JSON array of {"time": ms, "text": ...}. */
    public static VideoAnnotation[] parseAnnotations(String json) throws JSONException {
        JSONArray list = new JSONArray(json);
        VideoAnnotation[] annotations = new VideoAnnotation[list.length()];
        for (int i = 0; i < annotations.length; i++) {
            JSONObject a = list.getJSONObject(i);
            // Any entry lacking "time" or "text" throws JSONException and aborts the whole parse.
            annotations[i] = new VideoAnnotation(a.getLong("time"), a.getString("text"));
        }
        return annotations;
    }

    /** The playback info's "forceL3" flag. */
    public static boolean isL3Forced(String playbackInfo) {
        try {
            // optBoolean gives false when the key is missing, and text that is not JSON also gives
            // false.
            return new JSONObject(playbackInfo).optBoolean("forceL3");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The license token: Base64 (NO_WRAP) of JSON with the kind, the media, its token, the
     * viewer's authorisation, the custom data and the Base64 key request.
     */
    public static String createToken(Context context, String kind, PlaybackConfig config, String customData,
                                     AuthInfo authInfo, byte[] request)
            throws UnsupportedEncodingException, JSONException {
        // JSONObject.NULL keeps the "auth" and "custom" keys present with a null value, whereas
        // putting a Java null would drop those keys.
        JSONObject token = new JSONObject()
                .put("kind", kind)
                .put("mediaId", config.playbackInfo == null ? config.mediaId : decodeMediaId(config.playbackInfo))
                .put("mediaToken", config.mediaToken)
                .put("auth", authInfo == null ? JSONObject.NULL : authInfo.token)
                .put("custom", customData == null ? JSONObject.NULL : customData)
                .put("request", Base64.encodeToString(request, Base64.NO_WRAP));
        // The JSON text is encoded as UTF-8, then as Base64 without line breaks, so the token is a
        // single line.
        return Base64.encodeToString(token.toString().getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
