/*
 * Plays HLS streams whose playlist URL and media details come from a metadata service rather than
 * from the caller. onSourcePrepared loads caption tracks and caption info, installs the shared
 * cookie manager, then hands the metadata GET to a private network thread. requestMeta fills
 * hlsUrl, title, duration and mediaInfo, posts annotations, keeps response cookies, and sends
 * MSG_POST_READY or MSG_START_ERROR through the base class handler. createMediaSource parses
 * hlsUrl, so it depends on that successful response, and stop clears hlsUrl and metaJson so a new
 * playback needs a fresh metadata call. createPlaybackError turns player exceptions into numeric
 * error codes.
 */
package dash.player;

import analytics.Analytics;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceView;

import androidx.media3.exoplayer.hls.HlsMediaSource;

import annotations.VideoAnnotation;

import e1.g_2;
import e1.q_2;

import encoding.ConfigEncoder;

import i1.m_2;

import api.ErrorMessages;

import common.ManifestParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import media.CaptionInfo;
import media.CaptionTrack;
import media.MediaInfo;

import org.json.JSONException;
import org.json.JSONObject;

import s1.o_2;

import services.Services;

import util.PlayerUtils;

import w1.c0_2;
import w1.d1_2;
import w1.k0_2;

import y0.d0_2;
import y0.s0_2;
import y0.w0_2;

public final class HlsPlayer extends BaseVideoPlayer {

    /**
     * One cookie store shared by every instance; ACCEPT_ORIGINAL_SERVER keeps only cookies whose
     * domain matches the server that set them.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Playlist URL from the latest metadata response; null before requestMeta sets it and again
     * after stop.
     */
    private String hlsUrl;
    /**
     * Decoded metadata JSON exactly as received, also sent to analytics.
     */
    private String metaJson;

    /**
     * Each instance owns this thread so the blocking metadata request runs off the caller's
     * thread; release quits it.
     */
    private final HandlerThread networkThread;
    private final Handler networkHandler;

    /**
     * Joins lines with no separator, so line breaks in the body are dropped; used here only for
     * the error body that goes into ErrorInfo and extractErrorMessage.
     */
    private String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();
        return builder.toString();
    }

    /**
     * Copies Set-Cookie headers into the default handler's store with a null URI, so they are not
     * tied to the request host; expects installCookieHandler to have made the default a
     * CookieManager, as onSourcePrepared does before posting the request.
     */
    private void storeCookies(Map<String, List<String>> headerFields) {
        if (headerFields == null) {
            return;
        }
        final CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
        final List<String> cookieHeaders = headerFields.get("Set-Cookie");
        if (cookieHeaders == null) {
            return;
        }
        for (String cookie : cookieHeaders) {
            // Only the first cookie parsed from each header is kept.
            HttpCookie httpCookie = HttpCookie.parse(cookie).get(0);
            cookieManager.getCookieStore().add(null, httpCookie);
        }
    }

    /**
     * Runs on the player handler; the listener is read at delivery time, so one set after the post
     * still receives the annotations.
     */
    private void deliverAnnotations(final VideoAnnotation[] annotations) {
        if (annotationListener != null) {
            annotationListener.onAnnotations(annotations);
        }
    }

    /**
     * Runs on the network thread; transport failures become 5124 and malformed responses 3100,
     * both sent as MSG_START_ERROR, while HTTP error statuses are handled inside requestMeta.
     */
    private void postMetaResult(final PlaybackParams p) {
        try {
            requestMeta(p.config.mediaToken);
        } catch (IOException e) {
            PlayerUtils.logError("HlsPlayer", "meta data error: " + Log.getStackTraceString(e));
            final String nfMessage = ErrorMessages.forCode(5124);
            final ErrorInfo info = new ErrorInfo("IOException", -1, null, e.getMessage());
            handler.obtainMessage(MSG_START_ERROR, new PlayerError(5124, nfMessage, info))
                    .sendToTarget();
        } catch (JSONException | IllegalArgumentException e) {
            // IllegalArgumentException: a body that is not Base64, or a duration that is no number.
            PlayerUtils.logError("HlsPlayer", "meta data error: " + Log.getStackTraceString(e));
            final String nfMessage = ErrorMessages.forCode(3100);
            final ErrorInfo info = new ErrorInfo("JSONException", -1, null, e.getMessage());
            handler.obtainMessage(MSG_START_ERROR, new PlayerError(3100, nfMessage, info))
                    .sendToTarget();
        }
    }

    /**
     * Expects the body to be Base64 of a JSON object with a "message" string; any failure (not
     * Base64, not JSON, no key) returns null so the caller falls back to the stock message for the
     * code.
     */
    private static String extractErrorMessage(String error) {
        try {
            String decoded = new String(Base64.decode(error, Base64.DEFAULT));
            JSONObject json = new JSONObject(decoded);
            return json.getString("message");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blocking GET with the media token as the "o" parameter; a 200 body is Base64 of JSON holding
     * url, id, title and duration, with description and annotations optional.
     */
    private void requestMeta(final String mediaToken) throws IOException, JSONException {
        final String endpoint = Services.baseUrl() + "/a/?p=hls&o=" + mediaToken;
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        connection.setRequestMethod("GET");
        // The request is sent here; an IOException from this call or from reading the body
        // propagates to postMetaResult.
        int responseCode = connection.getResponseCode();
        PlayerUtils.logInfo("HlsPlayer", "response code = " + responseCode);
        Message message;
        if (responseCode == 200) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();
            try {
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            } finally {
                in.close();
            }

            String respEncoded = response.toString();
            String decoded = new String(Base64.decode(respEncoded, Base64.DEFAULT));
            PlayerUtils.logInfo("response_decoded", decoded);
            // Saved before any field is checked, so a response that later fails parsing still
            // leaves metaJson set until stop.
            metaJson = decoded;

            JSONObject json = new JSONObject(decoded);
            String urlFromMeta = json.getString("url");
            PlayerUtils.logInfo("targetUrl", urlFromMeta);
            hlsUrl = urlFromMeta;
            mediaId = json.getString("id");


            title = json.getString("title");
            // A missing description becomes the literal "NA", never null.
            description = json.has("description") ? json.getString("description") : "NA";
            // Duration arrives as a string of whole seconds and is kept in ms: "95" gives 95000.
            duration = Integer.parseInt(json.getString("duration")) * 1000;

            mediaInfo = new MediaInfo(1, mediaId, title, description, duration);

            // Annotation and analytics failures are only logged, so bad optional data never blocks
            // MSG_POST_READY.
            try {
                if (json.has("annotations")) {
                    parseAnnotations(json.getString("annotations"));
                }
            } catch (Exception e) {
                PlayerUtils.logError("HlsPlayer", Log.getStackTraceString(e));
            }

            try {
                reportMeta(metaJson);
            } catch (Exception e) {
                PlayerUtils.logError("HlsPlayer", Log.getStackTraceString(e));
            }

            storeCookies(connection.getHeaderFields());
            // Sent only after every field above is set and cookies are stored.
            message = handler.obtainMessage(MSG_POST_READY);
        } else {
            PlayerUtils.logInfo("HlsPlayer", "meta call failed: " + responseCode);
            // With no error body the text "metaError" is used instead.
            final InputStream errorStream = connection.getErrorStream();
            String error;
            if (errorStream == null) {
                error = "metaError";
            } else {
                try {
                    error = readStream(errorStream);
                } catch (IOException e) {
                    PlayerUtils.logError("HlsPlayer", Log.getStackTraceString(e));
                    error = "metaError";
                }
            }
            final int code;
            String errorMessage = null;
            // The status picks the code: 403 gives 5122 and tries the server's own message, 503
            // gives 5123 with the stock message, and anything outside 400–599, such as 302, gives
            // 5120.
            if (responseCode >= 400 && responseCode < 500) {
                errorMessage = extractErrorMessage(error);
                code = 5122;
            } else if (responseCode >= 500 && responseCode < 600) {
                code = 5123;
            } else{
                code = 5120;
            }
            if (errorMessage == null) {
                errorMessage = ErrorMessages.forCode(code);
            }
            final ErrorInfo info = new ErrorInfo("metaError", responseCode, endpoint, error);
            message = handler.obtainMessage(MSG_START_ERROR, new PlayerError(code, errorMessage, info));
        }
        message.sendToTarget();
    }

    /**
     * Sends the whole decoded metadata JSON as an "hlsMeta" event when an analytics object exists.
     */
    private void reportMeta(final String meta) {
        if (analytics != null) {
            analytics.logEvent("hlsMeta", meta);
        }
    }

    /**
     * Parses on the network thread and posts only a non-empty result, so the listener never
     * receives an empty array.
     */
    private void parseAnnotations(final String annotationsEncoded) throws JSONException {
        final VideoAnnotation[] annotations = PlayerUtils.parseAnnotations(annotationsEncoded);
        if (annotations.length == 0) {
            return;
        }
        handler.post(() -> deliverAnnotations(annotations));
    }

    /**
     * The network thread starts at construction, so every instance must be released to stop it.
     */
    public HlsPlayer(Context context, SurfaceView surfaceView, Analytics analytics) {
        super(context, surfaceView, analytics);
        this.networkThread = new HandlerThread("HlsPlayer:NetworkThread");
        networkThread.start();
        this.networkHandler = new Handler(networkThread.getLooper());
    }

    /**
     * Sets the shared manager as the process-wide default only when none exists, leaving any
     * existing handler in place.
     */
    private void installCookieHandler() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * The HLS path sets up no DRM, so this hook is empty.
     */
    @Override
    protected void initDrm() {}

    /**
     * Classifies by the exception's r value (0 source, 1 renderer, anything else unexpected), then
     * by its cause, into a code plus ErrorInfo carrying that type, the HTTP status (-1 when
     * unknown), the failing endpoint and the cause's stack trace.
     */
    @Override
    protected PlayerError createPlaybackError(w0_2 e) {
        Exception cause;
        int code;
        String endpoint = null;
        int status = -1;
        final m_2 exoPlaybackException = (m_2) e;
        final String type = exoPlaybackException.r == 0 ? "source":
                exoPlaybackException.r == 1 ? "renderer" : "unexpected";
        if (exoPlaybackException.r == 0) {
            cause = exoPlaybackException.l();
            if (cause instanceof q_2.c_2) {
                // A null anywhere along the nested field chain leaves endpoint null, which
                // counts as not m3u8.
                try{
                    endpoint = ((q_2.c_2)cause).k.a.toString();
                } catch (NullPointerException npe) {
                    endpoint = null;
                }
                // The status is read only when the cause is also a q_2.e_2; otherwise it stays -1
                // and the code falls to the generic case of its branch.
                if (cause instanceof q_2.e_2) {
                    status = ((q_2.e_2) cause).m;
                }
                // A plain substring test decides the branch. A 404 on ".../index.m3u8" gives 5132,
                // a 503 on a segment URL gives 5113, and a cause with no status on a segment URL
                // gives 5114.
                final boolean isM3u8 = endpoint != null && endpoint.contains("m3u8");
                if (isM3u8) {
                    if (status >= 400 && status < 500) {
                        code = 5132;
                    } else if (status >= 500 && status < 600) {
                        code = 5133;
                    } else {
                        code = 5130;
                    }
                } else {
                    if (status >= 400 && status < 500) {
                        code = 5112;
                    } else if (status >= 500 && status < 600) {
                        code = 5113;
                    } else {
                        code = 5114;
                    }
                }

            } else if (cause instanceof s0_2) {
                code = 6130;
            } else {
                code = 5110;
            }
        } else if (exoPlaybackException.r == 1) {
            cause = exoPlaybackException.k();
            if (cause instanceof o_2.b_2) {
                code = 6122;
            } else {
                code = 6120;
            }
        } else {
            cause = exoPlaybackException.m();
            if (isSurfaceError(cause)) {
                code = 6121;
            } else {
                code = 6101;
            }
        }

        final ErrorInfo info = new ErrorInfo(type, status, endpoint,
                cause != null ? Log.getStackTraceString(cause) : null);
        // The log carries the full exception as well as the info.
        PlayerUtils.logError("HlsPlayer", "epError: " + info + "--" + Log.getStackTraceString(exoPlaybackException));

        return new PlayerError(code, ErrorMessages.forCode(code), info);
    }

    /**
     * Returns the HLS source alone when there are no caption tracks; otherwise merges it with one
     * text/vtt source per track in a w1.m0_2.
     */
    @Override
    protected c0_2 createMediaSource(g_2.a_2 dataSourceFactory, k0_2 loadListener, Handler handler, String userAgent) {
        final Uri masterManifestUri = Uri.parse(hlsUrl);

        final c0_2 hlsMediaSource = new HlsMediaSource
                .Factory(dataSourceFactory)
                .a(new d0_2.c_2().j(masterManifestUri).f("application/x-mpegURL").a());
        hlsMediaSource.h(handler, loadListener);

        if (subtitleTracks.isEmpty()) {
            return hlsMediaSource;
        }

        try {
            final List<w1.c0_2> sourceList = new ArrayList<>();
            for (CaptionTrack at : subtitleTracks) {
                Uri subtitleUri = Uri.parse(at.getUrl());

                d0_2.k_2 sub = new d0_2.k_2.a_2(subtitleUri)
                        .n("text/vtt")
                        .m(at.getLanguage())
                        .l(at.getLabel())
                        .i();
                w1.c0_2 subtitleSource = new d1_2.b_2(dataSourceFactory)
                        .a(sub, -9223372036854775807L);
                sourceList.add(subtitleSource);
            }
            int i = 0;
            // Slot 0 holds the HLS source and the subtitles follow in subtitleTracks order; two
            // tracks give three entries.
            w1.c0_2[] mediasources = new w1.c0_2[sourceList.size() + 1];
            mediasources[i++] = hlsMediaSource;
            for (w1.c0_2 s : sourceList) {
                mediasources[i++] = s;
            }
            return new w1.m0_2(mediasources);

        } catch (Exception e) {
            PlayerUtils.logError("HlsPlayer", Log.getStackTraceString(e));
            return hlsMediaSource;
        }
    }

    /**
     * Quitting the looper discards a metadata request that is queued but not yet started; one
     * already running is not interrupted.
     */
    @Override
    public void release() {
        super.release();
        networkThread.quit();
    }

    /**
     * Captions load unless the config skips them, and a keepAlive session always loads them; the
     * list is cleared first so tracks from the previous source never carry over, and a parse error
     * is only logged.
     */
    @Override
    protected void onSourcePrepared(final PlaybackParams p) {
        try {
            subtitleTracks.clear();
            if(!p.config.skipCaptions || p.keepAlive)
                new ManifestParser(p.token).parseCaptions(subtitleTracks);
        } catch (JSONException e) {
            PlayerUtils.logError("HlsPlayer", Log.getStackTraceString(e));
        }
        // Installed before the request is posted, so storeCookies finds a CookieManager as the
        // default.
        installCookieHandler();

        try {
            ManifestParser parser = new ManifestParser (p.token);
            // Without a DRM session config an empty string is passed; any failure leaves an empty
            // CaptionInfo rather than null.
            String drmSessionConfigEnc = p.drmSessionConfig != null ?
                    ConfigEncoder.encode(p.drmSessionConfig) : "" ;
            this.captionInfo = parser.buildCaptionInfo (p.config.captionSpec, drmSessionConfigEnc) ;
        } catch (Exception e) {
            PlayerUtils.logError("HlsPlayer", Log.getStackTraceString(e));
            this.captionInfo = new CaptionInfo();
        }

        // Returns before hlsUrl is known; the outcome arrives later as a handler message.
        networkHandler.post(() -> postMetaResult(p));
    }

    /**
     * Clearing these keeps nothing from the stopped media for the next playback.
     */
    @Override
    public void stop() {
        super.stop();
        hlsUrl = null;
        metaJson = null;
    }

}
