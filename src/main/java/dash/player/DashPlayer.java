/*
 * Prepares and plays DASH content protected by DRM, either from a network manifest or from a
 * downloaded one, and maps player failures to numeric error codes with messages. onSourcePrepared
 * reads the backend token and offline data into the manifest URL, license base URL, key set ID and
 * download request fields, then sends either a ready message or a start-error message to the
 * handler. createMediaSource and initDrm read those fields to build the DRM session manager, the
 * media source with side-loaded captions, and the license duration report. License metadata comes
 * back through the listener field and sets the resume position, annotations, stored settings and
 * analytics tags. createPlaybackError walks the exception's source and cause chain through the
 * mapping helpers, and stop clears the per-source fields.
 */
package dash.player;

import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import androidx.media3.exoplayer.dash.DashMediaSource;

import api.ErrorMessages;
import analytics.Analytics;

import common.ManifestParser;

import e1.g_2;
import e1.m_2;

import media.CaptionInfo;
import media.CaptionTrack;
import media.MediaInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import o1.c0_2;
import o1.f0_2;
import o1.h_2;
import o1.j0_2;
import o1.k0_2;
import o1.l0_2;
import o1.l_2;
import o1.t0_2;
import o1.u0_2;
import o1.v_2;
import o1.x_2;

import offline.OfflineUtils;

import org.json.JSONException;
import org.json.JSONObject;

import reporting.ErrorReporter;

import encoding.ConfigEncoder;

import u1.w_2;

import util.PlayerUtils;

import w1.d1_2;

import y0.d0_2;
import y0.s0_2;
import y0.w0_2;

/**
 * DASH playback implementation with Widevine DRM, for both streamed and
 * downloaded content.
 */
public final class DashPlayer extends BaseVideoPlayer {

    /**
     * Shared by every instance; the static block sets its policy to ACCEPT_ORIGINAL_SERVER before
     * any installCookieHandler call can install it as the process default.
     */
    private static final CookieManager COOKIE_MANAGER = new CookieManager();

    /**
     * Held as a field so the same listener instance is handed to each online HttpDrmCallback; the
     * offline path passes null instead.
     */
    private final HttpDrmCallback.LicenseTimingListener mListener = this::onLicenseMetadata;

    // Populated during onSourcePrepared().
    private String mManifestUrl;
    /**
     * License base URL: the license URL cut before "/wv", except in downloaded playback with
     * playbackParams.offline false, where the license URL is kept whole.
     */
    private String mBaseUrl;
    /**
     * Key set ID, Base64-decoded from the "ext_k" entry of offlineInfo; it is set only when the
     * config is offline, offline is false and keepAlive is false, which is exactly when
     * chooseDrmSource builds the offline manager.
     */
    private byte[] mKeyId;
    /**
     * Taken from drmSessionConfig.a in the downloaded path; createMediaSource passes it to
     * OfflineUtils to build the cache data source and to list caption files.
     */
    private w_2 mDownloadRequest;

    static {
        COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public DashPlayer(final Context context,
               final SurfaceView surfaceView,
               final Analytics analytics
    ) {
        super(context, surfaceView, analytics);
    }

    @Override
    protected void initDrm() {
        // Both stay -1 when the lookup fails, and -1 is then the value reported to analytics.
        long lastWvDuration = -1;
        long lastPbPeriod = -1;
        Exception failure = null;
        t0_2 lic = null;

        try {
            // mBaseUrl and mKeyId come from onSourcePrepared; any exception from creating the
            // helper or from j() is held in failure instead of being thrown.
            lic = t0_2.p(mBaseUrl,
                    new m_2.b_2().d("VdoDash"),
                    new v_2.a_2());
            Pair<Long, Long> windows = lic.j(mKeyId);

            lastWvDuration = windows.first;
            lastPbPeriod = windows.second;
            PlayerUtils.logDebug("VdoDash", "lic rem "
                    + lastWvDuration + ", playback " + lastPbPeriod);
        } catch (Exception e) {
            // A failure is logged and does not stop the reporting below.
            failure = e;
        } finally {
            // The helper is released whether or not j() succeeded.
            if (lic != null) lic.s();
        }

        if (failure != null) {
            PlayerUtils.logError("VdoDash", Log.getStackTraceString(failure));
        }

        // Reporting runs even after a failed lookup, sending -1 for both values; a failure in
        // reporting is only logged.
        try {
            PlaybackReporter.reportLicenseDurations(
                    analytics,
                    lastWvDuration, lastPbPeriod);
        } catch (Exception e) {
            PlayerUtils.logError("VdoDash", Log.getStackTraceString(e));
        }
    }

    @Override
    protected PlayerError createPlaybackError(final w0_2 playbackException) {
        // Every exception reaching here is cast to i1.m_2, and a ClassCastException is thrown
        // otherwise; its r field selects the branch below.
        final i1.m_2 exoPlaybackException = (i1.m_2) playbackException;

        final ErrorInfo errorInfo;
        String errorMessage = null;

        int epError;
        final Exception cause;
        final String errorType;
        // Stays -1 unless an HTTP response exception supplies a status code, so the range checks
        // below then fall through to their catch-all codes.
        int statusCode = -1;
        final int errorSource = exoPlaybackException.r;
        String endpoint = null;

        // Source 0 maps to "source", 1 to "renderer" and any other value to "unexpected"; the same
        // values decide which accessor supplies the cause below.
        if (errorSource == 0) {
            errorType = "source";
        } else if (errorSource == 1) {
            errorType = "renderer";
        } else {
            errorType = "unexpected";
        }
        // For renderer errors, DRM session failures go through mapDrmError and MediaCodec crypto
        // failures through mapCryptoErrorCode; s1.o_2.b_2 gives 6122 and anything else gives 6120.
        if (errorSource == 1) {
            cause = exoPlaybackException.k();
            if (cause instanceof o1.n_2.a_2) {
                Pair<Integer, String> drmErrorPair = mapDrmError(
                        (o1.n_2.a_2) cause);
                epError = drmErrorPair.first;
                errorMessage = drmErrorPair.second;
            } else if (cause instanceof MediaCodec.CryptoException) {
                epError = mapCryptoErrorCode((MediaCodec.CryptoException) cause);
            } else if (cause instanceof s1.o_2.b_2) {
                epError = 6122;
            } else {
                epError = 6120;
            }
        } else if (errorSource != 0) {
            // Any source other than 0 or 1 gets 6121 when isSurfaceError accepts the cause, and
            // 6101 otherwise.
            cause = exoPlaybackException.m();
            if (isSurfaceError(cause)) {
                epError = 6121;
            } else {
                epError = 6101;
            }
        } else {
            // For source errors the order of the instanceof checks decides the code when a cause
            // matches more than one type.
            cause = exoPlaybackException.l();
            if (cause instanceof o1.n_2.a_2) {
                Pair<Integer, String> drmErrorPair = mapDrmError(
                        (o1.n_2.a_2) cause);
                epError = drmErrorPair.first;
                errorMessage = drmErrorPair.second;
            } else if (cause instanceof e1.q_2.c_2) {
                // The endpoint is used only for the log and the manifest check; a null anywhere in
                // the chain leaves it null, which counts as a non-manifest URL.
                try {
                    endpoint = ((e1.q_2.c_2) cause)
                            .k.a.toString();
                } catch (NullPointerException e) {
                    /* ignore - debug only */
                }
                // Only this subtype carries a status code; other e1.q_2.c_2 causes keep -1.
                if (cause instanceof e1.q_2.e_2) {
                    statusCode = ((e1.q_2.e_2) cause).m;
                }
                // Example: a 404 on a URL containing "mpd" gives 5132 and a 503 gives 5133; the
                // same statuses on any other URL give 5112 and 5113, and a missing status gives
                // 5130 or 5114.
                boolean isManifestUrl =
                        endpoint != null && endpoint.contains("mpd");
                if (isManifestUrl) {
                    if (statusCode >= 400 && statusCode < 500) {
                        epError = 5132;
                    } else if (statusCode >= 500 && statusCode < 600) {
                        epError = 5133;
                    } else {
                        epError = 5130;
                    }
                } else if (statusCode >= 400 && statusCode < 500) {
                    epError = 5112;
                } else if (statusCode >= 500 && statusCode < 600) {
                    epError = 5113;
                } else {
                    epError = 5114;
                }
            } else if (cause instanceof s0_2) {
                epError = 6130;
            } else if (currentSource.config.isOffline
                    && !currentSource.keepAlive) {
                // Downloaded playback (offline config without keepAlive) gets a file-level code
                // from mapSourceErrorCode; every other source error falls to 5110.
                epError = mapSourceErrorCode(cause);
            } else {
                epError = 5110;
            }
        }

        // A message supplied by the DRM mapping wins over the generic message for the code.
        final String message = errorMessage != null ? errorMessage
                : ErrorMessages.forCode(epError);
        errorInfo = new ErrorInfo(
                errorType, statusCode, endpoint,
                cause != null ? Log.getStackTraceString(cause) : null);
        PlayerUtils.logError("VdoDash", "epError: " + errorInfo.toString()
                + "--" + Log.getStackTraceString(exoPlaybackException));

        // None of the mappings here returns 2036 as a literal, so the code can only arrive as a
        // license response's own error code through mapDrmError; the network callback is then
        // unregistered before the error is returned.
        if (epError == 2036) {
            unregisterNetworkCallback();
        }

        return new PlayerError(epError, message, errorInfo);
    }

    /**
     * Maps a source-level error cause during offline playback to an
     * error code.
     */
    private int mapSourceErrorCode(final Exception cause) {
        // Walks the whole cause chain, so a FileNotFoundException at any depth gives 5161; for
        // example, c_2 wrapping an IOException that wraps a FileNotFoundException returns 5161,
        // and a chain without one falls to 5160.
        if (cause instanceof e1.p_2.c_2) {
            Throwable inner = cause;
            while (inner != null) {
                if (inner instanceof FileNotFoundException) {
                    return 5161;
                }
                inner = inner.getCause();
            }
        } else if ("PlaceholderDataSource cannot be opened".equals(cause.getMessage())) {
            return 5161;
        }
        return 5160;
    }

    /**
     * Maps a DRM session error to an internal error code and message.
     *
     * @return {@code Pair<code, message>} where message is the one from the
     *         license response when it carries its own error code, or the
     *         {@link ErrorMessages#forCode(int)} message otherwise.
     */
    private static Pair<Integer, String> mapDrmError(final o1.n_2.a_2 e) {

        final Throwable cause = e.getCause();
        // A session error with no cause gets the generic 1250, the same code that unrecognised
        // causes get at the end.
        if (cause == null) {
            return errorPair(1250);
        }

        final int apiLevel = Build.VERSION.SDK_INT;

        if (cause instanceof NotProvisionedException) {
            return errorPair(1253);
        }

        if (cause instanceof ResourceBusyException) {
            return errorPair(6161);
        }

        if (cause instanceof o1.n0_2) {
            // The cause chain tells transport failures apart from
            // license server responses.
            final Throwable keyCause = cause.getCause();

            // l0_2 causes map to 6187 before any license response handling.
            if (keyCause instanceof l0_2) {
                return errorPair(6187);
            }

            if (keyCause instanceof HttpDrmCallback.LicenseException) {
                final HttpDrmCallback.LicenseException le =
                        (HttpDrmCallback.LicenseException) keyCause;
                // KEY requests and every other request type go through the same checks but get
                // different codes; for example, a 403 gives 2005 for KEY and 6178 otherwise.
                final boolean isKeyRequest =
                        le.type == HttpDrmCallback.LicenseRequestType.KEY;

                // A status on the wrapped HTTP exception is checked before the response's own
                // error code, so when one is present the license errorCode is never used.
                if (keyCause.getCause() != null
                        && keyCause.getCause() instanceof e1.q_2.e_2) {
                    int statusCode = ((e1.q_2.e_2) keyCause.getCause()).m;
                    // For example, status 503 gives 5152 for KEY and 6179 otherwise; statuses
                    // outside 400–599 give 5153 or 6197.
                    if (statusCode >= 400 && statusCode < 500) {
                        return isKeyRequest
                                ? errorPair(2005)
                                : errorPair(6178);
                    } else if (statusCode >= 500 && statusCode < 600) {
                        return isKeyRequest
                                ? errorPair(5152)
                                : errorPair(6179);
                    } else {
                        return isKeyRequest
                                ? errorPair(5153)
                                : errorPair(6197);
                    }
                } else if (keyCause.getCause() instanceof IOException) {
                    // Transport/IO failure without an HTTP response.
                    return isKeyRequest
                            ? errorPair(5151)
                            : errorPair(6198);
                }

                // A specific error code from the license response takes
                // precedence over the HTTP status mapping.
                final int specificCode = le.errorCode;
                // Only positive codes count; zero or a negative value falls through to the
                // httpStatus field.
                if (specificCode > 0) {
                    return Pair.create(specificCode, le.errorMessage);
                }

                // Reached only when no wrapped HTTP or IO exception was present; a status outside
                // 400–599 gives 5150 or 6177.
                final int httpStatus = le.httpStatus;
                if (httpStatus >= 400 && httpStatus < 500) {
                    return isKeyRequest
                            ? errorPair(2005)
                            : errorPair(6178);
                }
                if (httpStatus >= 500 && httpStatus < 600) {
                    return isKeyRequest
                            ? errorPair(5152)
                            : errorPair(6179);
                }
                return isKeyRequest
                        ? errorPair(5150)
                        : errorPair(6177);
            }

            // A key failure with any other inner cause is reported as the generic 1250.
            return errorPair(1250);
        }

        if (cause instanceof MediaCryptoException) {
            return errorPair(6163);
        }

        if (cause instanceof DeniedByServerException) {
            return errorPair(6164);
        }

        if (cause instanceof MediaDrm.MediaDrmStateException) {
            // The message tells which MediaDrm operation failed.
            final String msg = cause.getMessage();
            // The substrings are tested in this order and the first match wins; a null or
            // unmatched message gives 6156.
            if (msg != null && msg.contains("Failed to get provision request")) {
                return errorPair(6176);
            }
            if (msg != null && msg.contains("Failed to handle provision response")) {
                return errorPair(6181);
            }
            if (msg != null && msg.contains("Failed to get key request")) {
                return errorPair(6166);
            }
            if (msg != null && msg.contains("Failed to handle key response")) {
                return errorPair(6172);
            }
            if (msg != null && msg.contains("Failed to restore keys")) {
                return errorPair(6186);
            }
            return errorPair(6156);
        }

        // MediaDrmResetException exists only from API 23 (M), so the instanceof check is guarded
        // by the API level.
        if (apiLevel >= Build.VERSION_CODES.M
                && cause instanceof MediaDrmResetException) {
            return errorPair(6157);
        }

        // "Media does not support uuid" is reported as an unknown DRM error.
        if (cause instanceof IllegalStateException) {
            // Reached only by IllegalStateExceptions that are not MediaDrmStateException, which
            // subclasses it and is handled above; any other message, or a null one, gives 6155.
            final String msg = cause.getMessage();
            if (msg != null && msg.contains("Media does not support uuid")) {
                return errorPair(1250);
            }
            return errorPair(6155);
        }

        return errorPair(1250);
    }

    /**
     * Maps a {@link MediaCodec.CryptoException} error code to an internal
     * error code.
     */
    private static int mapCryptoErrorCode(final MediaCodec.CryptoException cryptoException) {
        // Codes 6190–6194 follow the platform constants one to one; any other crypto error code
        // gives 6196.
        switch (cryptoException.getErrorCode()) {
            case MediaCodec.CryptoException.ERROR_NO_KEY:
                return 6190;
            case MediaCodec.CryptoException.ERROR_KEY_EXPIRED:
                return 6191;
            case MediaCodec.CryptoException.ERROR_RESOURCE_BUSY:
                return 6192;
            case MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION:
                return 6193;
            case MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED:
                return 6194;
            default:
                return 6196;
        }
    }

    /** Pairs an error code with its message. */
    private static Pair<Integer, String> errorPair(final int code) {
        return Pair.create(code, ErrorMessages.forCode(code));
    }

    /**
     * Builds the online manager from the stripped mBaseUrl that chooseDrmSource passes in, and its
     * requests carry the given user agent.
     */
    private x_2 buildOnlineDrmSessionManager(String userAgent, String licenseUrl) {
        UUID widevineUuid = y0.k_2.d;
        m_2.b_2 dataSourceFactory = new m_2.b_2().d(userAgent);
        k0_2 mediaDrmCallback = new k0_2(licenseUrl, true, dataSourceFactory);
        mediaDrmCallback.e("vdo-sdk", "Aegis/1.26.1");
        String href = getHref();
        String playbackInfo = currentSource.token;
        // When the token asks for L3, each requested UUID gets a provider built by
        // createL3MediaDrm; otherwise j0_2.d is passed as it is.
        boolean forceL3 = playbackInfo != null && PlayerUtils.isL3Forced(playbackInfo);
        PlaybackController.PlaybackParams params = currentSource;
        // Unlike the offline path, this callback receives drmInfo, the license metadata listener
        // and the stored href.
        HttpDrmCallback drmCallback = new HttpDrmCallback(context, false, true,
                params.config, params.drmInfo, licenseUrl, mediaDrmCallback, mListener, href);
        // The license load error policy is set only on this online manager.
        return new h_2.b_2()
                .g(widevineUuid, !forceL3 ? j0_2.d : uuid -> createL3MediaDrm(widevineUuid, uuid))
                .c(new HttpDrmCallback.LicenseLoadErrorPolicy())
                .a(drmCallback);
    }

    /**
     * Returns the same manager for every media item; the item argument plays no part in the
     * choice.
     */
    private static x_2 provideDrmSessionManager(x_2 drmSessionManager, d0_2 mediaItem) {
        return drmSessionManager;
    }

    private x_2 buildOfflineDrmSessionManager(byte[] keySetId, String licenseUrl) {
        UUID widevineUuid = y0.k_2.d;
        m_2.b_2 dataSourceFactory = new m_2.b_2().d("VdoDash");
        k0_2 mediaDrmCallback = new k0_2(licenseUrl, true, dataSourceFactory);
        mediaDrmCallback.e("vdo-sdk", "Aegis/1.26.1");
        // No drmInfo is passed and the metadata listener is null, so this path never routes
        // license metadata to onLicenseMetadata.
        HttpDrmCallback drmCallback = new HttpDrmCallback(context, true, true,
                currentSource.config, null, licenseUrl, mediaDrmCallback, null);
        // Seeds the resume range with 0 and 0 on the main looper; both setResumeInfo and
        // initResumeInfo write only while the value is still null, so whichever runs first wins.
        new Handler(Looper.getMainLooper()).post(this::initResumeInfo);
        String playbackInfo = currentSource.token;
        boolean forceL3 = playbackInfo != null && PlayerUtils.isL3Forced(playbackInfo);
        h_2 drmSessionManager = new h_2.b_2()
                .g(widevineUuid, !forceL3 ? j0_2.d : uuid -> createOfflineL3MediaDrm(widevineUuid, uuid))
                .a(drmCallback);
        // keySetId is mKeyId, passed in by chooseDrmSource after onSourcePrepared decoded it from
        // offlineInfo.
        drmSessionManager.G(0, keySetId);
        return drmSessionManager;
    }

    /** Opens the DRM with the L3 security level, falling back to a dummy DRM. */
    private static f0_2 createOfflineL3MediaDrm(UUID uuid, UUID requestedUuid) {
        try {
            j0_2 mediaDrm = j0_2.D(uuid);
            mediaDrm.E("securityLevel", "L3");
            return mediaDrm;
        } catch (u0_2 e) {
            return new c0_2();
        }
    }

    /**
     * Runs on the main looper, posted by applyLicenseMetadata; a value that is already present is
     * kept.
     */
    private void setResumeInfo(long resumeTime, long syncDelta) {
        if (stateLiveData.getValue() == null) {
            stateLiveData.setValue(new PlaybackController.TimeRange(resumeTime, syncDelta));
        }
    }

    private void onLicenseMetadata(String metadata, long time) {
        // Ignored once the player is stopped; otherwise the three steps run independently, so a
        // bad metadata string still lets the license time be reported.
        if (!stopped) {
            try {
                applyLicenseMetadata(metadata);
            } catch (Exception e) {
                PlayerUtils.logError("VdoDash", Log.getStackTraceString(e));
            }
            try {
                // The metadata is parsed a second time here, apart from applyLicenseMetadata, so
                // tags are still reported when that call threw.
                JSONObject object = new JSONObject(metadata);
                if (object.has("tags")) {
                    PlaybackReporter.setTags(analytics, object.getString("tags"));
                }
            } catch (Exception e) {
                PlayerUtils.logError("VdoDash", Log.getStackTraceString(e));
            }
            PlaybackReporter.reportLicenseTime(analytics, time);
        }
    }

    /** Opens the DRM with the L3 security level, falling back to a dummy DRM. */
    private static f0_2 createL3MediaDrm(UUID uuid, UUID requestedUuid) {
        try {
            j0_2 mediaDrm = j0_2.D(uuid);
            mediaDrm.E("securityLevel", "L3");
            return mediaDrm;
        } catch (u0_2 e) {
            return new c0_2();
        }
    }

    private x_2 chooseDrmSource(String userAgent) {
        PlaybackController.PlaybackParams params = currentSource;
        // Matches exactly the case where onSourcePrepared decoded mKeyId: an offline config with
        // offline and keepAlive both false. Every other case gets the online manager.
        if (params.config.isOffline && !params.offline && !params.keepAlive) {
            return buildOfflineDrmSessionManager(mKeyId, mBaseUrl);
        }
        return buildOnlineDrmSessionManager(userAgent, mBaseUrl);
    }

    private void parseVideoInfo(String json) throws JSONException {
        // Example: {"title":"A","duration":"90"} sets duration to 90000 (seconds scaled to
        // milliseconds) and description to "NA"; a missing title or a non-numeric duration throws,
        // and onSourcePrepared turns that into error 3100.
        JSONObject object = new JSONObject(json);
        title = object.getString("title");
        description = object.has("description") ? object.getString("description") : "NA";
        duration = Integer.parseInt(object.getString("duration")) * 1000;
    }

    private void applyLicenseMetadata(String metadata) throws UnsupportedEncodingException, JSONException {
        // Invalid JSON throws out of this method to onLicenseMetadata; errors inside the resume
        // block are only reported, so annotations and settings still load.
        JSONObject object = new JSONObject(metadata);
        try {
            long syncDelta;
            long resumeTime;
            if (object.has("lastResumeTime")) {
                JSONObject lastResumeTime = object.getJSONObject("lastResumeTime");
                syncDelta = lastResumeTime.has("syncDelta") ? lastResumeTime.getLong("syncDelta") : 0L;
                // resumeTime arrives in seconds and is scaled to milliseconds, so 42 becomes
                // 42000; syncDelta is kept as given, and a missing field gives 0.
                resumeTime = lastResumeTime.has("resumeTime") ? lastResumeTime.getLong("resumeTime") * 1000L : 0L;
            } else {
                resumeTime = 0L;
                syncDelta = 0L;
            }
            final long finalResumeTime = resumeTime;
            final long finalSyncDelta = syncDelta;
            // The values are copied into final locals for the lambda and applied on the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> setResumeInfo(finalResumeTime, finalSyncDelta));
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report(e, null, true);
        }
        if (object.has("annotationCode")) {
            loadAnnotations(object.getString("annotationCode"));
        }
        if (object.has("reVerifyString")) {
            storeSetting(object.getString("reVerifyString"));
        }
    }

    /** Returns the part of the URL before "/wv". */
    private static String stripWidevinePath(String url) {
        // Cuts at the first "/wv", so "a/b/wv/c" gives "a/b"; a URL without it throws
        // IllegalArgumentException, which onSourcePrepared reports as 4101.
        int index = url.indexOf("/wv");
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        return url.substring(0, index);
    }

    private String getHref() {
        // Returns null when no href has been stored.
        return context.getSharedPreferences("VdoZenPlayerSharedPreference", 0).getString("href", null);
    }

    private void initResumeInfo() {
        if (stateLiveData.getValue() == null) {
            stateLiveData.setValue(new PlaybackController.TimeRange(0L, 0L));
        }
    }

    private void installCookieHandler() {
        // An existing default handler is left in place, so the shared manager is installed only
        // when no other handler has been set.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(COOKIE_MANAGER);
        }
    }

    @Override
    protected w1.c0_2 createMediaSource(
            final g_2.a_2 factory,
            final w1.k0_2 listener,
            final Handler handler,
            final String userAgent) {

        // Build MediaSource for the appropriate playback path
        final Uri contentUri;
        // Downloaded playback treats mManifestUrl as a local file path; streaming and keepAlive
        // sources parse it as a URL.
        if (currentSource.config.isOffline && !currentSource.keepAlive) {
            // Download mode — use local .mpd file
            contentUri = Uri.fromFile(new File(mManifestUrl));
        } else {
            contentUri = Uri.parse(mManifestUrl);
        }

        // Built once here so that both branches below can pass it on.
        final x_2 drmSource = chooseDrmSource(userAgent);

        final w1.c0_2 mediaSource;
        // This branch also needs a drmSessionConfig, unlike the URI choice above; without one, the
        // DASH factory path is used even for a local file.
        if ((currentSource.config.isOffline
                || currentSource.offline)
                && currentSource.drmSessionConfig != null
                && !currentSource.keepAlive) {
            final w_2 downloadRequest = mDownloadRequest;

            final f1.c_2.c_3 cacheDataSourceFactory =
                    OfflineUtils.createCacheDataSourceFactory(context, downloadRequest);
            // Caption files listed by the download are appended to subtitleTracks, which
            // onSourcePrepared cleared and filled only for online or keepAlive sources.
            mediaSource = u1.n_2.n(downloadRequest, cacheDataSourceFactory, drmSource);

            // pair.first is the caption file path, pair.second its track.
            for (Pair<String, CaptionTrack> pair : OfflineUtils.getCaptionFiles(downloadRequest)) {
                // The track is rebuilt with the local file path as its URL, keeping its language,
                // label, kind and role.
                CaptionTrack track = pair.second;
                CaptionTrack filteredTrack = new CaptionTrack(
                        pair.first,
                        track.getLanguage(),
                        track.getLabel(),
                        track.getKind(),
                        track.getRole()
                );

                // Only add to subtitle tracks if the file exists on disk
                if (new File(pair.first).exists()) {
                    subtitleTracks.add(filteredTrack);
                }
            }
        } else {
            mediaSource = new DashMediaSource.Factory(factory)
                    .e(drmSource != null
                            ? (mediaItem -> provideDrmSessionManager(drmSource, mediaItem))
                            : new l_2())
                    .a(new d0_2.c_2()
                            .j(contentUri)
                            .f("application/dash+xml")
                            .a());
        }

        // Registered before the captions are merged, so the listener stays on the primary source
        // whether the merged source is returned or merging fails.
        mediaSource.h(handler, listener);

        // If no caption tracks, return the primary source directly
        if (subtitleTracks.isEmpty()) {
            return mediaSource;
        }

        // Build caption sources from all available subtitle tracks
        try {
            // Each track becomes a WebVTT side source with its language and label; for downloaded
            // tracks the parsed URI is the local file path.
            final List<w1.c0_2> captionSources = new ArrayList<>();
            for (CaptionTrack track : subtitleTracks) {
                final Uri captionUri = Uri.parse(track.getUrl());

                final d0_2.k_2 subtitle =
                        new d0_2.k_2
                                .a_2(captionUri)
                                .n("text/vtt")
                                .m(track.getLanguage())
                                .l(
                                        track.getLabel())
                                .i();

                captionSources.add(new d1_2
                        .b_2(factory)
                        .a(
                                subtitle,
                                -9223372036854775807L));
            }

            // Concatenate primary source + all caption sources
            final w1.c0_2[] allSources = new w1.c0_2[captionSources.size() + 1];
            // The primary source stays at index 0, followed by the caption sources in
            // subtitleTracks order.
            allSources[0] = mediaSource;
            for (int i = 0; i < captionSources.size(); i++) {
                allSources[i + 1] = captionSources.get(i);
            }

            return new w1.m0_2(allSources);

        } catch (Exception e) {
            // If building any caption source fails, the primary source is returned alone and
            // playback goes on without side-loaded captions.
            PlayerUtils.logError("VdoDash", Log.getStackTraceString(e));
        }
        return mediaSource;
    }

    /** Delegates to {@link BaseVideoPlayer} teardown. */
    @Override
    public void release() {
        super.release();
    }

    @Override
    protected void onSourcePrepared(final PlaybackController.PlaybackParams playbackParams) {
        final String licenseUrl;

        // Parse manifest URL and subtitle tracks from raw backend response
        try {
            // The video info and the manifest data both come from the token; a JSON or number
            // error here stops preparation with 3100 before the manifest and license fields are
            // set.
            parseVideoInfo(playbackParams.token);
            final ManifestParser parser = new ManifestParser(playbackParams.token);

            // Parse subtitle tracks (non-fatal — manifest URL continues if captions fail)
            try {
                // Cleared first so that tracks from a previous source never carry over; downloaded
                // playback without keepAlive can get its tracks later in createMediaSource.
                subtitleTracks.clear();
                if (!playbackParams.config.isOffline
                        || playbackParams.keepAlive) {
                    parser.parseCaptions(subtitleTracks);
                }
            } catch (JSONException e) {
                PlayerUtils.logError("VdoDash", Log.getStackTraceString(e));
            }

            if (!playbackParams.config.isOffline
                    || playbackParams.keepAlive) {
                mManifestUrl = parser.getStreamUrl("dash");
            }
            // The license URL is read in every mode, and the branches below derive mBaseUrl from
            // it.
            licenseUrl = parser.getLicenseUrl();
        } catch (JSONException | NumberFormatException e) {
            PlayerUtils.logError("VdoDash", Log.getStackTraceString(e));
            final String message = ErrorMessages.forCode(3100);
            final ErrorInfo info = new ErrorInfo(e.getClass().getSimpleName(), -1, null, e.getMessage());
            final Message msg = handler.obtainMessage(MSG_START_ERROR, new PlayerError(3100, message, info));
            msg.sendToTarget();
            return;
        }

        // This reads as (online and not downloading) or keepAlive.
        if (!playbackParams.config.isOffline && !playbackParams.offline
                || playbackParams.keepAlive) {
            // The media ID is decoded from config.playbackInfo; any decode or strip failure is
            // reported as 4101.
            try {
                mediaId = PlayerUtils.decodeMediaId(playbackParams.config.playbackInfo);
                mBaseUrl = stripWidevinePath(licenseUrl);
            } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
                PlayerUtils.logError("VdoDash", Log.getStackTraceString(e));
                final String message = ErrorMessages.forCode(4101);
                final ErrorInfo info = new ErrorInfo(e.getClass().getSimpleName(), -1, null, e.getMessage());
                final Message msg = handler.obtainMessage(MSG_START_ERROR, new PlayerError(4101, message, info));
                msg.sendToTarget();
                return;
            }
        } else {
            try {
                // In the downloaded path the media ID comes from the config; with offline true the
                // manifest URL is empty and the license URL is stripped, and otherwise both the
                // manifest path and the key set come from offlineInfo.
                mediaId = playbackParams.config.mediaId;
                mBaseUrl = playbackParams.offline
                        ? stripWidevinePath(licenseUrl)
                        : licenseUrl;
                mManifestUrl = playbackParams.offline
                        ? ""
                        : new JSONObject(playbackParams.offlineInfo).getString("ext_manf");
                // Not set when drmSessionConfig is null; createMediaSource then takes the DASH
                // factory path.
                if (playbackParams.drmSessionConfig != null) {
                    mDownloadRequest = playbackParams.drmSessionConfig.a;
                }
                if (!playbackParams.offline) {
                    // A bad Base64 string throws IllegalArgumentException, which is caught below
                    // as 4101, the same as a missing JSON key.
                    mKeyId = Base64.decode(new JSONObject(playbackParams.offlineInfo).getString("ext_k"), Base64.DEFAULT);
                }
            } catch (JSONException | IllegalArgumentException | NullPointerException e) {
                PlayerUtils.logError("VdoDash", Log.getStackTraceString(e));
                final String message = ErrorMessages.forCode(4101);
                final ErrorInfo info = new ErrorInfo(e.getClass().getSimpleName(), -1, null, e.getMessage());
                final Message msg = handler.obtainMessage(MSG_START_ERROR, new PlayerError(4101, message, info));
                msg.sendToTarget();
                return;
            }
        }

        PlayerUtils.logDebug("VdoDash", "["
                + mManifestUrl + ", "
                + mBaseUrl + "]");

        // Mode 2 for downloaded playback, 1 otherwise.
        final int mode = (playbackParams.config.isOffline
                && !playbackParams.keepAlive)
                ? 2
                : 1;
        // Uses the title, description and duration from parseVideoInfo together with the mediaId
        // chosen above.
        mediaInfo = new MediaInfo(mode, mediaId, title, description, duration);

        installCookieHandler();

        // Build caption info (non-fatal).
        try {
            // The token is parsed again so that caption failures stay separate from the fatal
            // manifest parsing above; encodedDownload is "" when there is no drmSessionConfig.
            final ManifestParser parser = new ManifestParser(playbackParams.token);
            final String encodedDownload = (playbackParams.drmSessionConfig != null)
                    ? ConfigEncoder.encode(
                    playbackParams.drmSessionConfig)
                    : "";
            captionInfo = parser.buildCaptionInfo(
                    playbackParams.config.captionSpec,
                    encodedDownload);
        } catch (Exception e) {
            PlayerUtils.logError("VdoDash", Log.getStackTraceString(e));
            captionInfo = new CaptionInfo();
        }

        // Sent only after mediaInfo and captionInfo are set; every failure path above returns
        // after sending MSG_START_ERROR instead.
        final Message msg = handler.obtainMessage(MSG_POST_READY);
        msg.sendToTarget();
    }

    @Override
    public void stop() {
        // Clears the per-source state after the base stop so a later onSourcePrepared starts from
        // nulls; otherwise mDownloadRequest would carry over when the next source has no
        // drmSessionConfig.
        super.stop();
        mManifestUrl = null;
        mBaseUrl = null;
        mKeyId = null;
        mDownloadRequest = null;
    }

    @Override
    public CaptionInfo getCaptionInfo() {
        // Holds the value from the last onSourcePrepared; a failure in caption building leaves an
        // empty CaptionInfo there rather than null.
        return captionInfo;
    }
}
