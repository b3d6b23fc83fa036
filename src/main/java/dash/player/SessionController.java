/*
 * Runs one preparation on a private single-thread executor and hands the outcome to the Listener
 * on the main looper. open() takes the playback-info JSON from the download record or from the
 * backend, parses it, derives the stream format and a new Analytics sink, and packs these together
 * with the saved state into PlaybackParams. Every outcome passes through deliver(), which checks
 * the closed flag on the main thread just before running the callback.
 */
package dash.player;

import analytics.Analytics;

import api.ErrorMessages;

import auth.AuthInfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import config.PlaybackConfig;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import media.ErrorDescription;

import org.json.JSONObject;

import services.Services;

import source.SavedState;

/**
 * Prepares one load: fetches the playback info of the config off the main thread (or reads the
 * download record of downloaded media), builds the PlaybackParams, restoring what the saved
 * state holds, and reports on the main looper. Nothing is reported after shutdown().
 */
final class SessionController {

    interface Listener {
        void onPrepared(Object token, PlaybackController.PlaybackParams params, StreamFormat format,
                        Analytics sink);

        void onPrepareError(Object token, ErrorDescription error);
    }

    private final PlaybackConfig source;
    private final SavedState savedState;
    private final Services services;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With a single worker, two open() calls run one after the other in the order they were made.
     */
    private final ExecutorService fetcher = Executors.newSingleThreadExecutor();
    /**
     * Volatile so that a write from shutdown() on any thread is seen by the main-thread check in
     * deliver().
     */
    private volatile boolean closed;

    SessionController(Context context, PlaybackConfig source, SavedState savedState, Services services,
                      Listener listener) {
        this.source = source;
        this.savedState = savedState;
        this.services = services;
        this.listener = listener;
    }

    void open(Context context, Object token) {
        fetcher.execute(() -> {
            try {
                // For downloaded media, a null record from readDownload falls back to fetching
                // from the backend, just as for streamed media.
                JSONObject download = source.isOffline ? services.readDownload(source) : null;
                String info = download != null ? download.getJSONObject("playbackInfo").toString()
                        : services.fetchPlaybackInfo(source);
                // An answer that is not JSON throws here and lands in the generic catch, which
                // reports it as 5124.
                JSONObject payload = new JSONObject(info);
                // DASH is chosen only when "format" equals DASH's value exactly; a missing or
                // different value gives HLSE.
                StreamFormat format = StreamFormat.DASH.getValue().equals(payload.optString("format"))
                        ? StreamFormat.DASH : StreamFormat.HLSE;
                // Each preparation gets its own sink keyed by a random UUID, so two loads never
                // share one.
                Analytics sink = new Analytics(Services.baseUrl(), UUID.randomUUID().toString());
                // Without a saved state the defaults are speed 1, position 0 and no tracks or
                // caption language, and a saved position is narrowed to int. The manifest URL is
                // read from "dash" or "hls" according to the chosen format, and the download
                // record is passed on whole as text.
                PlaybackController.PlaybackParams params = new PlaybackController.PlaybackParams(
                        source, info, new AuthInfo(payload.optString("auth", null)), format.ordinal(),
                        payload.optString(format == StreamFormat.DASH ? "dash" : "hls", null),
                        savedState == null ? null : savedState.availableTracks, sink, null, null, null,
                        false, false, savedState == null ? 1f : savedState.playbackSpeed, source.autoPlay,
                        savedState == null ? 0 : (int) savedState.lastPosition,
                        savedState == null ? null : savedState.captionLanguage,
                        download == null ? null : download.optString("annotations", null), 0,
                        payload.optBoolean("manualStart"), download == null ? null : download.toString());
                deliver(() -> listener.onPrepared(token, params, format, sink));
            } catch (Services.RequestException e) {
                // A request failure without a positive code is reported as 5120, so code 0 becomes
                // 5120. A null message is replaced by the text that ErrorMessages gives for that
                // code.
                int code = e.code > 0 ? e.code : 5120;
                String message = e.getMessage() != null ? e.getMessage() : ErrorMessages.forCode(code);
                deliver(() -> listener.onPrepareError(token, new ErrorDescription(code, message, e.status)));
            } catch (Exception e) {
                // Any other failure, such as unparseable JSON, is reported as 5124 with HTTP
                // status -1.
                deliver(() -> listener.onPrepareError(token,
                        new ErrorDescription(5124, ErrorMessages.forCode(5124), -1)));
            }
        });
    }

    private void deliver(Runnable result) {
        mainHandler.post(() -> {
            // The flag is read when the post runs, not when it was queued, so a shutdown() in
            // between still suppresses the callback.
            if (!closed) result.run();
        });
    }

    void shutdown() {
        closed = true;
        // Interrupts a running fetch and drops queued ones. closed is set first, so anything the
        // interrupted task still posts is ignored.
        fetcher.shutdownNow();
    }
}
