/*
 * Extends PlayerControl with listener registration, prepare with one bundle of playback inputs,
 * and release. TimeRange and PlaybackParams are plain value holders whose fields are all final and
 * set once by their constructors.
 */
package dash.player;

import analytics.Analytics;

import annotations.VideoAnnotation;

import auth.AuthInfo;

import com.ralronia.aegis.player.PlayerControl;

import config.PlaybackConfig;

import media.Track;

public interface PlaybackController extends PlayerControl {

    /**
     * Start and end in ms; the no-argument form gives an empty range at zero.
     */
    class TimeRange {

        public final long startMs;
        public final long endMs;

        public TimeRange() {
            this.startMs = 0;
            this.endMs = 0;
        }

        public TimeRange(long startMs, long endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }

    /**
     * Everything one prepare call needs; HlsPlayer reads config, token, keepAlive and
     * drmSessionConfig from it.
     */
    class PlaybackParams {

        public final PlaybackConfig config;
        public final String token;
        public final AuthInfo drmInfo;
        public final int sourceType;
        public final String url;
        public final Track [] tracks;
        public final Analytics eventSink;
        public final String cookie;
        public final String otpToken;
        /**
         * May be null; HlsPlayer then encodes an empty string into the caption info.
         */
        public final u1.c_2 drmSessionConfig;
        public final boolean offline;
        /**
         * In HlsPlayer, true loads captions even when config.skipCaptions is set.
         */
        public final boolean keepAlive;
        public final float playbackRate;
        public final boolean autoPlay;
        /** Position to restore in ms, from a saved state; 0 when there is none. */
        public final int restoredPosition;
        public final String captionLanguage;
        /** Base64 (NO_WRAP) annotations of downloaded media, or null. */
        public final String annotations;
        public final int repeatMode;
        public final boolean manualStart;
        /** JSON of downloaded media: "ext_manf" the manifest path, "ext_k" the Base64 key set id. */
        public final String offlineInfo;

        public PlaybackParams(PlaybackConfig config, String token, AuthInfo drmInfo, int sourceType,
                              String url, Track [] tracks,
                              Analytics eventSink,
                              String cookie,
                              String otpToken, u1.c_2 drmSessionConfig,
                              boolean offline, boolean keepAlive, float playbackRate, boolean autoPlay,
                              int restoredPosition, String captionLanguage, String annotations,
                              int repeatMode, boolean manualStart, String offlineInfo) {
            this.config = config;
            this.token = token;
            this.drmInfo = drmInfo;
            this.sourceType = sourceType;
            this.url = url;
            this.tracks = tracks;
            this.eventSink = eventSink;
            this.cookie = cookie;
            this.otpToken = otpToken;
            this.drmSessionConfig = drmSessionConfig;
            this.offline = offline;
            this.keepAlive = keepAlive;
            this.playbackRate = playbackRate;
            this.autoPlay = autoPlay;
            this.restoredPosition = restoredPosition;
            this.captionLanguage = captionLanguage;
            this.annotations = annotations;
            this.repeatMode = repeatMode;
            this.manualStart = manualStart;
            this.offlineInfo = offlineInfo;
        }
    }

    /**
     * HlsPlayer calls this on its handler, only with a non-empty array from the metadata response.
     */
    interface AnnotationListener {
        void onAnnotations(VideoAnnotation [] subtitles);
    }

    interface VideoSizeListener {
        void onVideoSize(int width, int height, float aspectRatio);
    }

    void setEventListener(z1.d_2 listener);
    void setAnnotationListener(AnnotationListener annotationListener);
    void setVideoSizeListener(VideoSizeListener videoSizeListener);
    void prepare(PlaybackParams params);
    /**
     * HlsPlayer's release also quits its network thread, so each instance must be released.
     */
    void release();
}
