/*
 * Holds per-media settings as read-only objects: CaptionInfo wraps a ServerConfig, which wraps
 * Features, whose switch getters read the JSON object on every call instead of copying values out.
 * The Boolean getters return null when a key is missing or not a boolean, so callers must tell
 * absent from false.
 */
package media;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings of the loaded media: the server's feature switches, the caller's caption spec, the
 * download data it was built with and the chapters (null when the media gives none). The empty
 * one has every feature off.
 */
public class CaptionInfo {

    /**
     * resumeEnabled and rememberBitrate are boxed and may be null to mean not given, while
     * captionLanguageRemembered is a plain boolean that is always set.
     */
    public static class Features {
        private final Boolean resumeEnabled;
        private final boolean captionLanguageRemembered;
        private final Boolean rememberBitrate;
        private final JSONObject switches;

        public Features(Boolean resumeEnabled, boolean captionLanguageRemembered, Boolean rememberBitrate,
                JSONObject switches) {
            this.resumeEnabled = resumeEnabled;
            this.captionLanguageRemembered = captionLanguageRemembered;
            this.rememberBitrate = rememberBitrate;
            this.switches = switches;
        }

        public Boolean getResumeEnabled() {
            return resumeEnabled;
        }

        public boolean isCaptionLanguageRemembered() {
            return captionLanguageRemembered;
        }

        public Boolean getRememberBitrate() {
            return rememberBitrate;
        }

        // The cast screen's switches, each null when absent; the screen hides a control whose
        // switch is false.

        public Boolean hidesTimer() {
            return flag("timer");
        }

        public Boolean hidesSeekButtons() {
            return flag("seekButtons");
        }

        public Boolean hidesForwardButton() {
            return flag("forwardButton");
        }

        public Boolean hidesRewindButton() {
            return flag("rewindButton");
        }

        public Boolean hidesVolume() {
            return flag("volume");
        }

        public Boolean hidesChapters() {
            return flag("chapters");
        }

        public Boolean hidesSearch() {
            return flag("search");
        }

        public Boolean hidesSpeed() {
            return flag("speed");
        }

        private Boolean flag(String name) {
            Object value = switches.opt(name);
            // Only a real JSON boolean counts, so a string or a number gives null; for example,
            // {"timer":"false"} makes hidesTimer() return null.
            return value instanceof Boolean ? (Boolean) value : null;
        }

        /** The seconds the forward and rewind buttons skip, or null. */
        public Number getSkipSeconds() {
            Object value = switches.opt("skipSeconds");
            // Any JSON number passes, whole or decimal, such as 10 or 7.5, but a numeric string
            // such as "10" gives null.
            return value instanceof Number ? (Number) value : null;
        }

        /** The playback speeds the cast screen offers, or null. */
        public ArrayList<Double> getSpeeds() {
            // A missing key or a value that is not an array gives null, while an empty array gives
            // an empty list.
            JSONArray list = switches.optJSONArray("speeds");
            if (list == null) return null;
            ArrayList<Double> speeds = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                // optDouble yields NaN for an entry that is not a number, so a bad entry stays in
                // the list as NaN instead of being skipped.
                speeds.add(list.optDouble(i));
            }
            return speeds;
        }
    }

    public static class ServerConfig {
        private final Features features;

        public ServerConfig(Features features) {
            this.features = features;
        }

        public Features getFeatures() {
            return features;
        }
    }

    private final ServerConfig serverConfig;
    public final String captionSpec;
    public final String download;
    private final ArrayList<Chapter> chapters;

    public CaptionInfo() {
        // The switch object is empty, so every switch lookup gives null; captionSpec and chapters
        // stay null, so callers must still check chapters for null.
        this(new ServerConfig(new Features(null, false, null, new JSONObject())), null, "", null);
    }

    public CaptionInfo(ServerConfig serverConfig, String captionSpec, String download, ArrayList<Chapter> chapters) {
        this.serverConfig = serverConfig;
        this.captionSpec = captionSpec;
        this.download = download;
        this.chapters = chapters;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public ArrayList<Chapter> getChapters() {
        // Returns the held list itself, so a change made through it is seen by every holder.
        return chapters;
    }
}
