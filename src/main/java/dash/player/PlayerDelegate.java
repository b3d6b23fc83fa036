/*
 * Wraps one media player behind a state machine that owns at most one Session at a time. load()
 * builds a Session whose SessionController is opened at once, and onPrepared, accepted only for
 * the current session while UNPACKED, creates a DashPlayer or HlsPlayer on the container's
 * surface. Most playback calls forward to that player and fall back to defaults or stored values
 * while none exists. Listeners, mute and subtitle style live on the delegate and are applied to
 * each new player. pack() drops container and session, unpack() takes a container and may reload a
 * saved state, and release() is final.
 */
package dash.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.ralronia.aegis.player.CalvaRix;

import media.CaptionInfo;
import media.MediaInfo;
import media.ErrorDescription;
import media.Track;

import messages.Messages;

import config.PlaybackConfig;

import source.SavedState;

import captions.CaptionListener;

import java.util.concurrent.CopyOnWriteArraySet;

import threading.ThreadGuard;

import subtitles.SubtitleStyle;

import analytics.Analytics;

import api.ErrorMessages;

import services.Services;

import logging.Logger;

import loading.LoaderFactory;

/**
 * Acts as the state machine for the CalvaRix
 * UNPACKED: player has a container
 * PACKED: no container, current session released
 * RELEASED: final state
 * UNPACKED <--pack()/unpack()--> PACKED
 * UNPACKED/PACKED --> RELEASED
 */
public class PlayerDelegate implements CalvaRix, SessionController.Listener {

    private static final String TAG = "PDelegate";
    /**
     * A watermark is added five seconds after construction unless something clears
     * watermarkHandler first.
     */
    private static final long WATERMARK_SHOW_MILLIS = 5000L;

    private final Context context;
    private final Handler mainHandler;
    private final ThreadGuard threadGuard;
    /**
     * Kept apart from mainHandler, though both use the main looper, so clearing one queue leaves
     * the other's posts intact: pack() clears mainHandler but keeps a pending watermark, while
     * load() and seekTo() cancel only the watermark.
     */
    private final Handler watermarkHandler;
    private final LoaderFactory loaderFactory;
    private final PlaybackController.VideoSizeListener videoSizeListener;
    private final PlaybackController.AnnotationListener annotationListener;
    /**
     * These listeners outlive sessions; attachListeners copies them onto each newly created
     * player, and as a set it keeps one entry for a listener added twice.
     */
    private final @NonNull CopyOnWriteArraySet<PlaybackEventListener> listeners;
    /**
     * The current load attempt; null before the first load and after stop(), pack() or release().
     */
    private Session session;
    private VideoSurfaceLayout container;
    private TextView watermark;
    /**
     * Analytics sink used by selectTracks for caption events; activateSession releases it and sets
     * it to null.
     */
    private Analytics listener;
    private PlayerState state = PlayerState.CREATED;
    /**
     * Mute choice remembered while no player exists, applied to each new player unless a saved
     * state supplies its own.
     */
    private boolean muted;
    private boolean captionVisible = false;
    /**
     * Written into getSavedState; "none" when the NONE track was selected.
     */
    private String captionLanguage = null;
    private SubtitleStyle subtitleStyle = null;
    /**
     * Set in onPrepared to the sink reported for the accepted session.
     */
    private MutableLiveData<Analytics> listenerLiveData = new MutableLiveData<>();

    /**
     * Create a player and connect it to the container.
     * @param context context
     * @param container UI container for the video
     * @param eventListener passed to each playback controller
     * @param videoSizeListener video size listener for each playback controller
     * @param annotationListener annotation listener for each playback controller
     * @param eventLog initial event sink
     */
    public PlayerDelegate(final Context context, final VideoSurfaceLayout container,
                          LoaderFactory eventListener,
                          PlaybackController.VideoSizeListener videoSizeListener,
                          PlaybackController.AnnotationListener annotationListener,
                          Analytics eventLog) {

        // The constructor argument eventListener fills loaderFactory.
        this.context = context;
        this.listener = eventLog;
        this.loaderFactory = eventListener;
        this.videoSizeListener = videoSizeListener;
        this.annotationListener = annotationListener;
        threadGuard = ThreadGuard.create(context);

        listeners = new CopyOnWriteArraySet<>();
        mainHandler = new Handler(Looper.getMainLooper());
        watermarkHandler = new Handler(Looper.getMainLooper());

        // Leaves CREATED for UNPACKED with no saved state, so no session exists until load() is
        // called.
        transitionTo(PlayerState.UNPACKED, Pair.create(container, null));

        subtitleStyle = null;

        // The task captures the constructor's container argument rather than the field, and adds
        // the centred watermark there unless load(), seekTo() or release() clears watermarkHandler
        // before the delay ends.
        watermarkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                watermark = new TextView(container.getContext());
                watermark.setText(Messages.WATERMARK_TEXT);
                watermark.setTextColor(Color.WHITE);
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER);
                container.addView(watermark, params);
            }
        }, WATERMARK_SHOW_MILLIS);
    }

    /**
     * Set the player event listener
     *
     * @param eventListener the event listener
     */
    public void setListener(Analytics eventListener) {
        // Replaces the sink that activateSession released; without it, caption visibility events
        // are not logged after a session has been activated.
        this.listener = eventListener;
    }

    @Override
    public long getBufferedPosition() {
        threadGuard.check();
        // Like the other read-through getters, this answers from the current player and falls back
        // to a default, 0 here, while no session or prepared player exists.
        return (session != null && session.player != null) ? session.player.getBufferedPosition() : 0;
    }

    // stop and prepare to resume
    public void pack() {
        threadGuard.check();
        // From UNPACKED or PACKED this clears the container, discards pending mainHandler posts
        // and releases the session; after release() it throws IllegalStateException.
        transitionTo(PlayerState.PACKED, null);
    }

    /**
     * Resume the player in a container, optionally restoring a saved state.
     *
     * @param container new container
     * @param savedState state to restore, or null
     */
    public void unpack(VideoSurfaceLayout container, SavedState savedState) {
        threadGuard.check();
        // The container is taken even with no saved state; with one, a new session is loaded from
        // its source. After release() this throws IllegalStateException.
        transitionTo(PlayerState.UNPACKED, Pair.create(container, savedState));
    }

    @Override
    public void removeListener(PlaybackEventListener listener) {
        threadGuard.check();
        if (listener == null) return;
        // Removed from the set too, so players created later do not receive it.
        listeners.remove(listener);
        if (session != null && session.player != null) {
            session.player.removeListener(listener);
        }
    }

    @Override
    public boolean isAvailable() {
        threadGuard.check();
        return session != null && session.player != null && session.player.isAvailable();
    }

    @Override
    public MediaInfo getMediaInfo() {
        threadGuard.check();
        return (session != null && session.player != null) ? session.player.getMediaInfo() : null;
    }

    // stop and clean up
    @Override
    public void release() {
        // Accepted from any state, RELEASED included, where a repeat only clears the already empty
        // watermark queue and session.
        transitionTo(PlayerState.RELEASED, null);
    }

    @Override
    public boolean isMuted() {
        threadGuard.check();
        // With no player the value last given to setMuted is reported.
        return ((session != null) && (session.player != null))
                ? session.player.isMuted() : muted;
    }

    @Override
    public void onPrepared(Object token, PlaybackController.PlaybackParams params,
                           StreamFormat streamFormat, Analytics eventListener) {
        threadGuard.check();

        Logger.info(TAG, "prepared");

        // Prepared callbacks arriving after pack() or release() are ignored.
        if (state != PlayerState.UNPACKED) {
            return;
        }

        // Reference comparison: a token from a session replaced by a later load() does not match
        // and is dropped.
        if (session == null || session != token) {
            return;
        }

        // Stored on the session before createPlayer reads them.
        session.params = params;
        session.streamFormat = streamFormat;
        session.eventListener = eventListener;

        listenerLiveData.setValue(session.eventListener);

        createPlayer(session);
    }

    @Override
    public int getPlaybackState() {
        threadGuard.check();
        // While no player exists the fallback state is 1.
        return (session != null && session.player != null)
                ? session.player.getPlaybackState()
                : 1;
    }

    @Override
    public void seekTo(long position) {
        threadGuard.check();
        if (session != null && session.player != null) {
            session.player.seekTo(position);
        }
        // Any seek, even with no player, cancels a pending watermark and removes a shown one.
        watermarkHandler.removeCallbacksAndMessages(null);
        if(watermark != null){
            watermark.setVisibility(View.GONE);
            ((ViewGroup) watermark.getParent()).removeView(watermark);
            watermark = null;
        }
    }

    @Override
    public void setMuted(boolean muted) {
        threadGuard.check();
        // Stored even with no player, so createPlayer can apply it to the next one.
        this.muted = muted;
        if (session != null && session.player != null) {
            session.player.setMuted(muted);
        }
    }

    @Override
    public long getDuration() {
        threadGuard.check();
        return (session != null && session.player != null)
                ? session.player.getDuration()
                : 0;
    }

    @Override
    public void setVolume(float volume) {
        threadGuard.check();
        // With no player the call has no effect.
        if (session != null && session.player != null) {
            session.player.setVolume(volume);
        }
    }

    @Override
    public void prepareAndPlay() {
        threadGuard.check();
        // If a session exists but its player is not yet prepared, its source is loaded again,
        // replacing that session with a new one; with no session nothing happens.
        if (session != null && session.player != null) {
            session.player.prepareAndPlay();
        } else if (session != null) {
            load(session.source);
        }
    }

    @Override
    public float getPlaybackSpeed() {
        threadGuard.check();
        return (session != null && session.player != null) ? session.player.getPlaybackSpeed() : 1f;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        threadGuard.check();
        if (session != null && session.player != null) {
            session.player.setPlaybackSpeed(speed);
        }
    }

    @Override
    public void setPlaying(boolean play) {
        threadGuard.check();
        if (session != null && session.player != null) {
            session.player.setPlaying(play);
        }
    }

    @Override
    public boolean isPlaying() {
        threadGuard.check();
        return session != null && session.player != null && session.player.isPlaying();
    }

    @Override
    public Track[] getAvailableTracks() {
        threadGuard.check();
        return (session != null && session.player != null)
                ? session.player.getAvailableTracks()
                : new Track[0];
    }

    @Override
    public boolean hasSubtitles() {
        threadGuard.check();
        return session != null && session.player != null && session.player.hasSubtitles();
    }

    @Override
    public void load(PlaybackConfig source) {
        threadGuard.check();
        // A load or seek cancels a pending watermark and removes one already shown, from the
        // container it went into, which pack() may have dropped.
        watermarkHandler.removeCallbacksAndMessages(null);
        if(watermark != null){
            watermark.setVisibility(View.GONE);
            ((ViewGroup) watermark.getParent()).removeView(watermark);
            watermark = null;
        }
        // A new Session is built only while UNPACKED; loadSession releases any previous one.
        if (state == PlayerState.UNPACKED) {
            loadSession(new Session(source, null, context, this));
        } else {
            String msg = (state == PlayerState.PACKED)
                    ? "Cannot load, player not ready"
                    : (state == PlayerState.RELEASED) ? "released, cannot load" : "Error loading";
            Logger.warn(TAG, msg);
        }
    }

    @Override
    public long getCurrentPosition() {
        threadGuard.check();
        return (session != null && session.player != null) ? session.player.getCurrentPosition() : 0;
    }

    @Override
    public void stop() {
        // Releases the session without changing state, so load() still works afterwards while
        // UNPACKED.
        if (session != null) {
            session.release();
        }
        session = null;
    }

    @Override
    public CaptionInfo getCaptionInfo() {
        threadGuard.check();
        // An empty CaptionInfo rather than null while no player exists.
        return session == null ? new CaptionInfo() : session.player == null ? new CaptionInfo() : session.player.getCaptionInfo();
    }

    /**
     * select from available tracks
     * @param tracksToSelect the tracks to be selected
     */
    @Override
    public void selectTracks(Track[] tracksToSelect) {
        threadGuard.check();
        // A null or empty array returns before any caption state or player call changes.
        if (tracksToSelect == null || tracksToSelect.length == 0) return;

        // Only the first text track updates caption state, while the whole array still reaches the
        // player. E.g. selecting track A, then B, logs captionVisibilityTrue once; selecting NONE
        // next logs captionVisibilityFalse.
        for (Track track : tracksToSelect) {
            // text track
            if (track.type == 3) {
                captionLanguage = track == Track.NONE ? "none" : track.name;
                // captionLanguage changes even with no sink, but captionVisible and the events
                // change only while one is set.
                if (listener != null) {
                    if (track == Track.NONE) {
                        listener.logEvent("captionVisibilityFalse", "");
                        captionVisible = false;
                    } else if (!captionVisible) {
                        listener.logEvent("captionVisibilityTrue", "");
                        captionVisible = true;
                    }
                }
                break;
            }
        }
        if (session != null && session.player != null) {
            session.player.selectTracks(tracksToSelect);
        }
    }

    /**
     * Add a player listener
     * @param listener to be added
     */
    @Override
    public void addListener(PlaybackEventListener listener) {
        threadGuard.check();
        if (listener == null) return;
        // Kept for future players even when no player exists yet.
        listeners.add(listener);
        if (session != null && session.player != null) {
            session.player.addListener(listener);
        }
    }

    private void attachListeners(CalvaRix player) {
        // Iteration over a CopyOnWriteArraySet works on a snapshot, so concurrent add or remove
        // calls do not disturb the loop.
        for (PlaybackEventListener listener : listeners) {
            player.addListener(listener);
        }
    }

    @Override
    public void getCaptions(String lang, CaptionListener callback) {
        threadGuard.check();
        if (session != null && session.player != null) {
            session.player.getCaptions(lang, callback);
        }
    }

    @Override
    public void setSubtitleStyle(SubtitleStyle opts) {
        threadGuard.check();
        subtitleStyle = opts;
    }

    @Override
    public Object getStat(String statName) {
        threadGuard.check();
        if (session != null && session.player != null) {
            return session.player.getStat(statName);
        } else {
            return null;
        }
    }

    @Override
    public Track[] getTracks() {
        threadGuard.check();
        return (session != null && session.player != null)
                ? session.player.getTracks() : new Track[0];
    }

    private void notifyPrepareError(ErrorDescription errorCode) {
        // Runs later from mainHandler and reports against the session current at that moment; if
        // stop() cleared it first, nobody is notified.
        if (session == null) {
            return;
        }

        for (PlaybackEventListener listener : listeners) {
            listener.onError(session.source, errorCode);
        }
    }

    @Override
    public void onPrepareError(Object token, ErrorDescription error) {
        threadGuard.check();
        Logger.warn(TAG, "not prepared " + error.toString());
        // Same filters as onPrepared: only UNPACKED with the current session as token.
        if (state != PlayerState.UNPACKED || session == null || session != token) {
            return;
        }
        // Posted to a later main-loop pass; pack() removes it if it has not run yet.
        mainHandler.post(() -> notifyPrepareError(error));
    }

    /**
     * Takes the session as an argument because one that fails the engine check never becomes
     * current.
     */
    private void notifyLoadError(@NonNull Session object, @NonNull ErrorDescription error) {
        for (PlaybackEventListener listener : listeners) {
            listener.onError(object.source, error);
        }
    }

    private void notifyLoading(@NonNull Session object) {
        for (CalvaRix.PlaybackEventListener listener : listeners) {
            listener.onLoading(object.source);
        }
    }

    private void activateSession(@NonNull final Session item) {
        // Otherwise the session stays current but its controller is never opened.
        if (state != PlayerState.UNPACKED) {
            Logger.warn(TAG, "abort handle");
            return;
        }

        // close and drop the current event sink
        if (listener != null) {
            listener.release();
        }
        listener = null;

        // Posted, so listeners get onLoading on a later main-loop pass, after open() below has
        // already run.
        mainHandler.post(() -> notifyLoading(item));
        // The session object itself is handed to the controller; onPrepared and onPrepareError
        // accept only a token identical to the current session.
        item.controller.open(context, item);
    }

    private void createPlayer(Session session) {
        // Any format other than DASH, HLSE included, gets an HlsPlayer; both draw on the
        // surfaceView of the container set by the constructor or the latest unpack().
        session.player = (StreamFormat.DASH == session.streamFormat)
                ? new DashPlayer(context, container.surfaceView, session.eventListener)
                : new HlsPlayer(context, container.surfaceView, session.eventListener);

        session.player.setVideoSizeListener(videoSizeListener);
        session.player.setEventListener(loaderFactory);
        session.player.setAnnotationListener(annotationListener);

        // Listeners are attached before prepare() is called on the new player.
        attachListeners(session.player);

        session.player.prepare(session.params);
        // The style from setSubtitleStyle reaches only players created after it was set, applied
        // here after prepare().
        session.player.setSubtitleStyle(subtitleStyle);
        // A saved state's mute flag wins without changing the field; e.g. muted false with
        // savedState.muted true mutes the player, and isMuted then reads true from it.
        session.player.setMuted(session.savedState != null ? session.savedState.muted : muted);
    }

    private void loadSession(@NonNull Session item) {
        try {
            // On a RuntimeException, error 1203 is posted to listeners with the exception's
            // message, or the ErrorMessages text for that code when the message is null, and the
            // session never becomes current.
            Logger.checkExoPlayer();
        } catch (RuntimeException ex) {
            String msg = ex.getMessage() != null ? ex.getMessage() : "ExoPlayer not found";
            Log.e("CalvaRix", msg);
            msg = (ex.getMessage() == null) ? ErrorMessages.forCode(1203) : msg;
            ErrorDescription errorCode = new ErrorDescription(1203, msg, -1);
            mainHandler.post(() -> notifyLoadError(item, errorCode));
            return;
        }
        if (state == PlayerState.RELEASED) {
            Logger.warn(TAG, "released, cannot load");
            return;
        }
        // The old session is released before the new one becomes current, so its controller shuts
        // down and its player stops.
        if (session != null) {
            session.release();
        }
        session = item;
        activateSession(item);
    }

    private void enterState(Pair<VideoSurfaceLayout, SavedState> payload) {

        switch (state) {

            case PACKED:
                // Clearing mainHandler drops onLoading and error notifications that were posted
                // but have not run.
                container = null;
                mainHandler.removeCallbacksAndMessages(null);
                if (session != null) session.release();
                session = null;
                break;

            case UNPACKED:
                // Both UNPACKED callers pass a non-null Pair; a null saved state only sets the
                // container.
                container = payload.first;
                SavedState savedState = payload.second;
                if (savedState != null) {
                    loadSession(new Session(savedState.source, savedState, context, this));
                }
                break;

            case RELEASED:
                // Cancels a pending watermark and releases the session; from here the only
                // accepted transition is RELEASED again.
                watermarkHandler.removeCallbacksAndMessages(null);
                if (session != null) session.release();
                session = null;
        }
    }

    private void transitionTo(PlayerState newState, Pair<VideoSurfaceLayout, SavedState> payload) {
        String transition = state + " -> " + newState;
        // CREATED has no case, so any target follows it; PACKED and UNPACKED accept anything but
        // CREATED, themselves included, and RELEASED accepts only itself. E.g. pack() twice reruns
        // the PACKED entry, while unpack() after release() throws.
        switch (state) {
            case PACKED:
            case UNPACKED:
                if (newState == PlayerState.CREATED) {
                    throw new IllegalStateException("Transition not allowed: " + transition);
                }
                break;

            case RELEASED:
                if (newState != PlayerState.RELEASED) {
                    throw new IllegalStateException("Transition not allowed: " + transition);
                }
                break;
        }

        // current is allowed, perform state transition
        state = newState;
        Logger.info(TAG, "Transition " + transition);
        // Runs after state is updated, so the switch there acts on the new state.
        enterState(payload);
    }

    public MutableLiveData<Analytics> getListenerLiveData() {
        return listenerLiveData;
    }

    @Nullable
    public SavedState getSavedState() {
        threadGuard.check();

        long lastPosition = 0;
        Track[] availableTracks = null;

        // Without a player, position stays 0 and tracks null; tracks are kept only when the player
        // reports no subtitles.
        if (session != null && session.player != null) {
            lastPosition = session.player.getCurrentPosition();
            if (!session.player.hasSubtitles()) {
                availableTracks = session.player.getAvailableTracks();
            }
        }

        // Speed and mute come through the getters, so with no player they are 1f and the stored
        // flag; no session gives null.
        return session != null ? new SavedState(session.source, lastPosition, captionLanguage, availableTracks, getPlaybackSpeed(), isMuted()) : null;
    }

    public boolean isPacked() {
        return state == PlayerState.PACKED;
    }

    public boolean isReleased() {
        return state == PlayerState.RELEASED;
    }

    /**
     * CREATED is held only inside the constructor, until its first transition.
     */
    private enum PlayerState {
        CREATED,
        UNPACKED,
        PACKED,
        RELEASED
    }

    /**
     * One load attempt: the controller is created at once, and player, params, streamFormat and
     * eventListener are set only when onPrepared accepts this session.
     */
    private static class Session {
        final SessionController controller;
        final PlaybackConfig source;
        final SavedState savedState;
        // filled in once the session controller reports the session prepared
        PlaybackController player;
        PlaybackController.PlaybackParams params;
        StreamFormat streamFormat;
        Analytics eventListener;

        /**
         * The controller is built at once with the delegate as listener, so even a session that
         * never prepares has a controller for release() to shut down.
         */
        Session(PlaybackConfig source, SavedState savedState,
                Context context, SessionController.Listener listener) {
            this.source = source;
            this.savedState = savedState;
            // session controller
            // reports back to the listener
            this.controller = new SessionController(context, source, savedState,
                    Services.get(context), listener);
        }

        void release() {
            // The controller is shut down before the player, and the player is stopped before it
            // is released and its engine released.
            controller.shutdown();
            // playback controller
            if (player != null) {
                player.stop();
                player.release();
                player.releasePlayer();
            }
        }
    }
}
