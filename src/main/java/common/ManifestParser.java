/*
 * Holds the playback info JSON, parsed once in the constructor, which throws JSONException if the
 * text is not an object. parseCaptions appends one CaptionTrack per "captions" entry to the
 * caller's list, and the getters read single fields. buildCaptionInfo packs the "features"
 * switches, the caller's captionSpec and download, and the parsed chapters into a CaptionInfo.
 */
package common;

import java.util.ArrayList;

import media.CaptionInfo;
import media.CaptionTrack;
import media.Chapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the playback info that the backend gives for a media: its stream URLs ("dash", "hls"),
 * "license" URL, "captions", "maxBitrateKbps", feature switches ("features") and "chapters". The
 * cast screen reads the same payload from the receiver's custom data.
 */
public class ManifestParser {

    private final JSONObject info;

    public ManifestParser(String playbackInfo) throws JSONException {
        info = new JSONObject(playbackInfo);
    }

    public void parseCaptions(ArrayList<CaptionTrack> tracks) throws JSONException {
        JSONArray captions = info.optJSONArray("captions");
        // A missing "captions" array adds nothing. An entry without "url" or "language" throws,
        // and tracks from earlier entries stay in the list. The label defaults to the language,
        // kind to "captions" and role to empty.
        for (int i = 0; captions != null && i < captions.length(); i++) {
            JSONObject c = captions.getJSONObject(i);
            tracks.add(new CaptionTrack(c.getString("url"), c.getString("language"),
                    c.optString("label", c.getString("language")), c.optString("kind", "captions"),
                    c.optString("role", "")));
        }
    }

    public String getStreamUrl(String kind) throws JSONException {
        // kind is the key itself, such as "dash" or "hls"; a missing key throws JSONException.
        return info.getString(kind);
    }

    public String getLicenseUrl() throws JSONException {
        return info.getString("license");
    }

    public int getMaxBitrateKbps() {
        // Gives 0 when the key is missing or its value cannot be read as a number.
        return info.optInt("maxBitrateKbps");
    }

    /**
     * A payload without "features" gives every feature off.
     */
    public CaptionInfo buildCaptionInfo(String captionSpec, String download) {
        JSONObject features = info.optJSONObject("features");
        if (features == null) features = new JSONObject();
        // A missing switch reads as false; the whole features object is passed on too, so keys
        // beyond these three reach CaptionInfo.
        return new CaptionInfo(new CaptionInfo.ServerConfig(new CaptionInfo.Features(
                features.optBoolean("resumeEnabled"),
                features.optBoolean("captionLanguageRemembered"),
                features.optBoolean("rememberBitrate"), features)), captionSpec, download, parseChapters());
    }

    /**
     * Each chapter has a "title" and a "position" in seconds, kept as text; no "chapters" gives
     * null.
     */
    private ArrayList<Chapter> parseChapters() {
        JSONArray list = info.optJSONArray("chapters");
        if (list == null) return null;
        ArrayList<Chapter> chapters = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            // A missing title or position becomes an empty string.
            chapters.add(new Chapter(c.optString("title"), c.optString("position")));
        }
        return chapters;
    }
}
