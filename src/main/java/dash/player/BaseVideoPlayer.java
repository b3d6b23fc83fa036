package dash.player;

import a2.m_2;

import analytics.Analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.player.PlayerEventAdapter;

import annotations.VideoAnnotation;

import api.ErrorMessages;

import captions.CaptionListener;

import com.ralronia.aegis.player.CalvaRix;

import common.ManifestParser;

import cronet.CronetEngineProvider;

import e1.l_2;

import j1.q1_2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import media.CaptionTrack;
import media.ErrorCodes;
import media.CaptionInfo;
import media.ErrorDescription;
import media.MediaInfo;
import media.Track;

import net.HttpClientProvider;

import network.NetworkMonitor;

import o1.u0_2;
import o1.v_2;

import org.chromium.net.CronetEngine;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PlayerPreferences;

import reporting.ErrorReporter;

import resume.ResumeListener;

import search.CaptionSearcher;

import settings.SettingsStore;

import store.SessionStore;

import subtitles.SubtitleStyle;

import util.PlayerUtils;

import w1.c0_2;
import w1.g1_2;
import w1.k0_2;
import w1.u_2;
import w1.x_2;

import y0.b2_2;
import y0.r1_2;
import y0.t1_2;
import y0.w0_2;
import y0.y0_2;
import y0.y1_2;
import y0.z0_2;

/**
 * Handler.Callback ties handleMessage to the main-looper handler built in the constructor, so each
 * Message posted through handler is dispatched on the main thread; prepare() registers the
 * NetworkMonitor.Listener role by passing this to networkMonitor.start.
 */
public abstract class BaseVideoPlayer implements PlaybackController, Handler.Callback, NetworkMonitor.Listener {

    /**
     * The same text is also passed as a literal for the worker thread's name and to
     * PlayerUtils.userAgent.
     */
    private static final String TAG = "VdoExo";

    /**
     * Package-visible so other classes of this package can post them to handler; MSG_START_ERROR
     * reaches listeners at most once until stop() resets errorReported, and MSG_POST_READY
     * triggers startPlayer.
     */
    static final int MSG_START_ERROR = 1;
    static final int MSG_POST_READY = 2;
    /**
     * Codes 101 to 108 are posted from the engine callbacks below and handled in handleMessage on
     * the main looper.
     */
    private static final int MSG_LATE_READY = 101;
    private static final int MSG_BUFFERING = 102;
    private static final int MSG_ERROR = 103;
    private static final int MSG_TRACKS_CHANGED = 104;
    private static final int MSG_PLAYER_STATE_CHANGED = 105;
    private static final int MSG_VIDEO_ENDED = 106;
    private static final int MSG_SPEED_CHANGED = 107;
    /**
     * Carries a PlayerError that handleMessage re-posts as MSG_START_ERROR while errorReported is
     * false and as MSG_ERROR once it is true.
     */
    private static final int MSG_STATE_ERROR = 108;

    /**
     * The two stat keys getStatValue answers; any other name gets null.
     */
    private static final String STAT_TOTAL_PLAYED = "totalPlayed";
    /**
     * Event name logged through analytics when selectTrack switches to adaptive or to a fixed
     * video format.
     */
    private static final String CHANGE_QUALITY = "qualityChange";
    private static final String STAT_TOTAL_COVERED = "totalCovered";

    /**
     * Values for the supported field of each JSON record built by reportTrack: YES for selectable
     * tracks, NO for unselectable ones.
     */
    private static final String YES = "yes";
    private static final String NO = "no";

    protected Context context;
    private SurfaceView surfaceView;
    private c0_2 mediaSource;
    /**
     * Each TimeRange posted here makes stateObserver run startPlayback on the worker thread once
     * startPlayer has registered it; sessionCallback also reads the current value when a session
     * is acquired.
     */
    MutableLiveData<TimeRange> stateLiveData = new MutableLiveData<>();

    /**
     * Main-looper handler with this as its callback; engine callbacks post Messages and Runnables
     * here so that listener calls happen on the main thread.
     */
    final Handler handler;
    private final HandlerThread handlerThread;
    /** Cronet's callbacks run here, one thread per player, shut down in release(). */
    private ExecutorService cronetExecutor;
    /**
     * Runs startPlayback and saveProgress on the worker thread, keeping session storage work off
     * the main thread; release() sets it to null, so nothing may post to it afterwards.
     */
    private Handler workerHandler;
    /**
     * A copy-on-write set, so the notify methods can iterate while listeners are added or removed,
     * and adding the same listener twice has no effect.
     */
    private final CopyOnWriteArraySet<CalvaRix.PlaybackEventListener> listeners;
    private i1.o_2 player;

    /**
     * Allows one automatic prepareAndPlay retry for a retryable error; cleared when the retry is
     * used and set again each time the engine reports state 3.
     */
    private boolean canRetry = true;

    /**
     * Created by startPlayer; the methods that read it return empty arrays or false while it is
     * null.
     */
    private m_2 trackSelector;
    private Set<Integer> videoBitrates = new HashSet<>();

    /**
     * Attached to the engine through K() in startPlayer; stop() passes its s0() value to
     * reportPlaybackStats.
     */
    private final q1_2 analyticsCollector;
    final Analytics analytics;
    private final SessionStore sessionManager;

    /**
     * Set by prepare() and cleared by stop(); startPlayer, startPlayback, the runnables and
     * several callbacks read it without a null check, so they depend on running between those two
     * calls.
     */
    PlaybackParams currentSource;
    /**
     * Selections to re-apply once the engine first reports its tracks; d0 applies them and clears
     * the field, and startPlayer sets it to null for offline media without keepAlive.
     */
    Track[] pendingTracks;
    MediaInfo mediaInfo;
    String mediaId;
    String description;
    String title;
    int duration;
    CaptionInfo captionInfo;
    private NetworkMonitor networkMonitor;
    AnnotationListener annotationListener;
    private VideoSizeListener videoSizeListener;
    private z1.d_2 metadataListener;
    private ResumeListener resumeListener;
    private float volume = 1f;
    private boolean muted;
    private SubtitleStyle subtitleStyle;

    /**
     * Milliseconds handed to seekTo by resumeRunnable; recomputed by each startPlayback.
     */
    private int resumePosition = 0;
    /**
     * Rebuilt by each buildTrackList call with the video tracks whose format fails
     * isFormatSupported; sessionCallback reports them as unsupported.
     */
    private q.b_2<Track> unselectableTracks = new q.b_2<>();
    final ArrayList<CaptionTrack> subtitleTracks;
    // set when the start position comes from the stored session and may need the resume listener
    boolean resumeOnStart = false;
    // whether resuming from a previous position is enabled
    boolean canResume = false;
    // searches the selected track's caption file, keeping the parsed files
    private final CaptionSearcher captionSearcher = new CaptionSearcher();

    /**
     * Last state seen by playerListener.y, starting at 1; comparing against it lets y report
     * buffering start only on entering state 2 and buffering end only on going from 2 to 3.
     */
    private volatile int playbackState = 1;

    /**
     * True from the first state 3 after a source starts until stop(); gates the single
     * MSG_LATE_READY and the setup of coverage counting.
     */
    private volatile boolean started = false;
    /**
     * Once set, by a delivered start error or by MSG_LATE_READY, further start errors are dropped
     * and state errors are routed to MSG_ERROR; stop() clears it.
     */
    private volatile boolean errorReported = false;
    /**
     * Set by stop() and cleared by prepare(); handleMessage drops start errors, errors, ready and
     * ended events while it is set.
     */
    volatile boolean stopped = false;
    /**
     * Set by releasePlayer(); afterwards MSG_POST_READY is skipped and error code 6121 is ignored.
     */
    private boolean released = false;

    /**
     * Both counted in whole seconds by progressTicker: totalPlayed counts each one-second step,
     * totalCovered counts distinct media seconds reached at least once.
     */
    private long totalPlayed = 0L;
    private long totalCovered = 0L;
    private long lastSecond = 0L;
    /**
     * Per-second play counts indexed by media second, sized at the first ready state and empty
     * until then, so no coverage is counted before it.
     */
    private int[] coveredSeconds = new int[0];

    /**
     * Starts the worker thread at once, so each instance owns a thread until release() quits it;
     * the main handler is bound to the main looper whatever thread constructs the player.
     */
    BaseVideoPlayer(Context context, SurfaceView surfaceView, Analytics analytics) {
        this.context = context;
        this.surfaceView = surfaceView;
        handler = new Handler(Looper.getMainLooper(), this);
        handlerThread = new HandlerThread("VdoExo");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
        listeners = new CopyOnWriteArraySet<>();
        subtitleTracks = new ArrayList<>();
        analyticsCollector = new q1_2(false, null);
        this.analytics = analytics;
        this.sessionManager = SessionStore.getInstance(context);
    }

    /**
     * Returns the position of the first text track of getAvailableTracks among the text tracks of
     * getTracks, or -1 when there is none or no equal one. If getTracks lists text tracks en then
     * fr and the first available text track equals fr, the result is 1. Both lists are rebuilt on
     * each call.
     */
    private int getSelectedCaptionIndex() {
        Track[] tracks = getTracks();
        Log.i(TAG, tracks.length + " tracks available");
        List<Track> textTracks = new ArrayList<>();
        for (Track t : tracks) {
            if (t.type == 3) {
                textTracks.add(t);
            }
        }

        Track[] availableTracks = getAvailableTracks();
        Track selectedTrack = null;
        for (Track t : availableTracks) {
            if (t.type == 3) {
                selectedTrack = t;
                break;
            }
        }

        if (selectedTrack != null) {
            for (int i = 0; i < textTracks.size(); i++) {
                if (textTracks.get(i).equals(selectedTrack)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Lists tracks from the groups that player.x().b() returns, keeping groups whose f() is true
     * and formats whose g(i) is true, then finds each group in trackSelector.m() by equality to
     * learn its renderer and group index. createTrack receives those indices plus the format
     * index; selectTrack reads three such indices back from track.id through PlayerUtils. Returns
     * an empty array before the engine and selector exist.
     */
    private Track[] buildAvailableTracks() {
        if (player == null || trackSelector == null) return new Track[0];
        pa.s_2<y1_2.a_2> trackGroups = player.x().b();
        a2.v_2.a_2 info = trackSelector.m();
        List<y1_2.a_2> detailedTrackGroups = new ArrayList<>();
        for (y1_2.a_2 t : trackGroups) {
            if (t.f()) {
                detailedTrackGroups.add(t);
            }
        }

        List<Track> streamTracks = new ArrayList<>();
        for (y1_2.a_2 tg : detailedTrackGroups) {
            r1_2 trackGroup = tg.b();
            int trackType = tg.d();
            Map<Integer, y0.x_2> trackFormats = new HashMap<>();
            for (int i = 0; i < tg.b().j; i++) {
                if (tg.g(i)) {
                    trackFormats.put(i, tg.b().c(i));
                }
            }

            int rendererIndex = -1, groupIndex = -1;
            // Scans every renderer and group without breaking, so when a group matches more than
            // once the last match wins.
            for (int i = 0; i < info.d(); i++) {
                g1_2 rendererTrackGroups = info.f(i);
                for (int j = 0; j < rendererTrackGroups.j; j++) {
                    if (rendererTrackGroups.b(j).equals(trackGroup)) {
                        rendererIndex = i;
                        groupIndex = j;
                    }
                }
            }
            // Groups the selector's info does not contain are left out, since no renderer index
            // can be given for them.
            if (groupIndex == -1 || rendererIndex == -1) {
                continue;
            }
            for (Map.Entry<Integer, y0.x_2> e : trackFormats.entrySet()) {
                // text tracks without a language and video tracks without a bitrate are skipped
                if ((trackType == 3 && e.getValue().k == null)
                        || (trackType == 2 && e.getValue().q <= 0)) {
                    continue;
                }
                Track streamTrack = PlayerUtils.createTrack(rendererIndex, groupIndex, e.getKey(), trackType, e.getValue());
                String mimeType = e.getValue().u;
                // Video formats that fail isFormatSupported are dropped here without being
                // recorded, unlike buildTrackList, which keeps them in unselectableTracks.
                if (mimeType != null && mimeType.startsWith("video/")) {
                    if (!isFormatSupported(e.getValue())) {
                        continue;
                    }
                }
                streamTracks.add(streamTrack);
            }
        }
        return streamTracks.toArray(new Track[0]);
    }

    /**
     * True only when the engine has a type-2 renderer, neither J().G nor J().F is set, the source
     * is not offline media without keepAlive, the selector's info exists, and no group of that
     * renderer has a non-empty entry in J().H. With several type-2 renderers the last one is
     * checked.
     */
    private boolean computeAutoQuality() {
        m_2 trackSelector = this.trackSelector;
        if (player == null || trackSelector == null) return false;
        int videoRenderer = -1;
        for (int i = 0; i < player.B(); i++) {
            int type = player.L(i);
            if (type == 2) videoRenderer = i;
        }
        if (videoRenderer < 0) return false;
        if (trackSelector.J().G || trackSelector.J().F) return false;
        if (currentSource.config.isOffline && !currentSource.keepAlive) return false;
        a2.v_2.a_2 trackInfo = trackSelector.m();
        if (trackInfo == null) return false;

        g1_2 trackGroups = trackInfo.f(videoRenderer);
        boolean explicitSelection = false;
        for (int i = 0; i < trackGroups.j; i++) {
            r1_2 trackGroup = trackGroups.b(i);
            t1_2 trackSelection = trackSelector.J().H.get(trackGroup);
            explicitSelection = explicitSelection || (!(trackSelection == null || trackSelection.k.isEmpty()));
        }
        return !explicitSelection;
    }

    /**
     * Builds the stats JSON from the counters and engine values; callers catch every exception, so
     * a failure only skips that report. The buffer ahead is getBufferedPosition minus
     * getCurrentPosition, clamped at zero and truncated to seconds: buffered 12,800 ms at position
     * 10,000 ms gives 2.
     */
    private String buildStatsJson() throws JSONException {
        Analytics r = analytics;
        long bufferMs = player == null ? 0 : player.u() - player.G();
        if (bufferMs < 0) bufferMs = 0;
        return Analytics.buildStats(
                r == null ? 0 : r.getSessionTime(),
                player == null ? 0 : (int) (player.G() / 1000L),
                (int) (bufferMs / 1000),

                PlaybackReporter.playerStateCode(
                        started,
                        getPlaybackState(),
                        isPlaying()
                ),

                (int) totalPlayed, (int) totalCovered,

                1.0,

                getPlaybackState() == 2,

                false,

                0, 0, true, true, true,

                PlayerUtils.videoQualityInfo(isAutoQuality(), videoBitrates, player.w()),
                player.w() != null ? player.w().q : 0,
                PlayerUtils.tracksInfo(player.x())
        ).toString();
    }

    /**
     * Picks the margin selectTrack adds before saving a chosen video bitrate as the maximum:
     * 1,000,000 when it equals the highest video bitrate in buildTrackList, else 50,000. Choosing
     * 800,000 while 2,000,000 is the top saves 850,000; choosing 2,000,000 saves 3,000,000.
     * Calling buildTrackList also resets unselectableTracks and videoBitrates.
     */
    private int getBitrateStep(int currentBitrate) {
        int highestBitrate = 0;
        Track[] tracks = buildTrackList();
        for (Track t : tracks) {
            if (t.type == 2 && highestBitrate < t.bitrate) {
                highestBitrate = t.bitrate;
            }
        }
        return (currentBitrate == highestBitrate) ? 1000_000 : 50_000;
    }

    /**
     * Runs from MSG_LATE_READY; an analytics failure is only logged so listeners still get
     * onLoaded, and no listener is called once currentSource is null.
     */
    private void notifyStarted() {
        try {
            Analytics r = analytics;
            if (r != null) PlaybackReporter.reportLoaded(r);
        } catch (Exception e) {
            PlayerUtils.logError(TAG, Log.getStackTraceString(e));
        }
        for (CalvaRix.PlaybackEventListener l : listeners) {
            if (currentSource != null) l.onLoaded(currentSource.config);
        }
    }

    /**
     * Returns the boxed long counter for a known key and null for any other.
     */
    private Object getStatValue(String key) {
        switch (key) {
            case STAT_TOTAL_COVERED:
                return totalCovered;
            case STAT_TOTAL_PLAYED:
                return totalPlayed;
        }
        return null;
    }

    /**
     * Same pattern as notifyStarted: the analytics event first with errors logged, then
     * onMediaEnded for each listener while a source is set.
     */
    private void notifyVideoEnded() {
        try {
            Analytics r = analytics;
            if (r != null) PlaybackReporter.reportEvent(r, "videoEnded");
        } catch (Exception e) {
            PlayerUtils.logError(TAG, Log.getStackTraceString(e));
        }
        for (CalvaRix.PlaybackEventListener l : listeners) {
            if (currentSource != null) l.onMediaEnded(currentSource.config);
        }
    }

    private void notifyPlaybackSpeedChanged(float speed) {
        for (CalvaRix.PlaybackEventListener l : listeners) {
            l.onPlaybackSpeedChanged(speed);
        }
    }

    /**
     * startPlayer calls this first, and only for offline media without keepAlive.
     */
    protected abstract void initDrm();

    /**
     * Maps an engine error to a PlayerError; playerListener.Y treats codes 2036, 6121 and those in
     * ErrorCodes.RETRYABLE specially, so this mapping decides which path an error takes.
     */
    protected abstract PlayerError createPlaybackError(w0_2 error);

    /**
     * Gets the data source factory, loadListener, a main-looper handler for its events and the
     * user agent; startPlayer then registers sessionCallback on the result and may wrap it for
     * clipping.
     */
    protected abstract c0_2 createMediaSource(e1.g_2.a_2 dataSourceFactory, k0_2 loadListener, Handler eventHandler, String userAgent);

    /**
     * Sets released before calling a(), so a 6121 error raised afterwards and a MSG_POST_READY
     * still queued are both ignored.
     */
    @Override
    public void releasePlayer() {
        released = true;
        if (player != null) player.a();
    }

    /**
     * Three cases: Track.NONE sets H0(renderer, true) on the last type-3 renderer, Track.ADAPTIVE
     * clears type-2 selections through C(2) and turns A0 and B0 off, and any other track selects
     * its single format. Does nothing before the engine and selector exist.
     */
    private void selectTrack(Track track) {
        if (player == null || trackSelector == null) return;
        if (track == Track.NONE) {
            // disable the text renderer
            int rendererIndex = -1;
            for (int i = 0; i < player.B(); i++) {
                if (player.L(i) == 3) rendererIndex = i;
            }
            if (rendererIndex >= 0) {
                trackSelector.f0(
                        trackSelector.J().B()
                                .H0(rendererIndex, true)
                );
            }
            return;
        }
        if (track == Track.ADAPTIVE) {
            // clear any fixed video selection
            m_2.d_2.a_2 parametersBuilder = trackSelector.E()
                    .C(2)
                    .A0(false).B0(false);
            trackSelector.f0(parametersBuilder);
            if (analytics != null) analytics.logEvent(CHANGE_QUALITY, "");
            return;
        }

        // The three indices come from track.id; a negative one means the id did not decode, so the
        // choice is logged and dropped.
        int rendererIndex = PlayerUtils.rendererIndexOf(track.id);
        int groupIndex = PlayerUtils.groupIndexOf(track.id);
        int formatIndex = PlayerUtils.formatIndexOf(track.id);

        if (rendererIndex < 0 || groupIndex < 0 || formatIndex < 0) {
            PlayerUtils.logError(TAG, String.format(Locale.US, "bad index + [%d, %d, %d]", rendererIndex, groupIndex, formatIndex));
            return;
        }

        a2.v_2.a_2 info = trackSelector.m();
        if (info == null) return;
        // The indices are looked up in the selector's current info, so the track must come from a
        // list built for the media now loaded.
        r1_2 rendererTrackGroup = info.f(rendererIndex).b(groupIndex);
        int trackType = -1;
        // Only types 2, 1 and 3 are applied; any other type leaves the selection unchanged.
        if (track.type == 2) trackType = 2;
        else if (track.type == 1) trackType = 1;
        else if (track.type == 3) trackType = 3;
        if (trackType != -1) {
            trackSelector.g0(
                    trackSelector.E()
                            .C(trackType)
                            .H0(rendererIndex, false)
                            .g0(new t1_2(rendererTrackGroup, formatIndex))
                            .B());
            if (trackType == 2) {
                // Persists the chosen format's q plus getBitrateStep, the value startPlayer reads
                // back when the server's rememberBitrate feature is on.
                int savedBitrate = rendererTrackGroup.c(formatIndex).q;
                PlayerPreferences.getInstance().saveMaxBitrate(
                        context, savedBitrate + getBitrateStep(savedBitrate)
                );
                if (analytics != null)
                    analytics.logEvent(CHANGE_QUALITY, "");
            }
        }
    }

    /**
     * Adds one JSON record of type, codec, height, width and supported to analytics; analytics is
     * used unchecked here, and reportTracks, its only caller, checks it first.
     */
    private void reportTrack(Track track, String supported) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", track.type);
            json.put("codec", track.codec);
            json.put("height", track.height);
            json.put("width", track.width);
            json.put("supported", supported);
            analytics.addTrack(json.toString());
        } catch (JSONException e) {
            PlayerUtils.logError(TAG, "Error while adding track to JSONArray: " + e.getMessage());
        }
    }

    /**
     * Reports play or pause to analytics even when no engine exists, then passes play to the
     * engine's j() if there is one.
     */
    @Override
    public void setPlaying(boolean play) {
        try {
            Analytics r = analytics;
            if (r != null)
                PlaybackReporter.reportEvent(r, play ? "play" : "pause");
        } catch (Exception e) {
            PlayerUtils.logError(TAG, Log.getStackTraceString(e));
        }
        if (player != null) player.j(play);
    }

    /**
     * Order matters: stopped is cleared before the subclass hook, the stats chain is restarted,
     * and any earlier network monitor is stopped before a new one replaces it.
     */
    @Override
    public void prepare(PlaybackParams source) {
        stopped = false;
        currentSource = source;
        onSourcePrepared(source);
        // Removing first keeps a single 15 s stats chain when prepare is called again.
        handler.removeCallbacks(statsReporter);
        handler.post(statsReporter);
        if (networkMonitor != null) {
            networkMonitor.stop();
        }
        // No monitor is created when the config disables it or PlayerUtils.skipNetworkMonitor says
        // so; the old one has already been stopped.
        if (!source.config.networkMonitorDisabled && !PlayerUtils.skipNetworkMonitor(context)) {
            networkMonitor = new NetworkMonitor(context);
            networkMonitor.start(this);
        }
    }

    protected abstract void onSourcePrepared(PlaybackParams source);

    /**
     * Runs on the worker thread. It picks a start position from the saved session or the given
     * range, decides resumePosition and its source from the config, the restored position and the
     * resume features, then posts resumeRunnable and restarts the 5 s position saves.
     */
    void startPlayback(TimeRange range) {
        KeySource startPositionSource = KeySource.NONE;
        resumePosition = 0;

        // first, check session position
        try {
            // If decoding fails, mediaId keeps its previous value, which may be null after
            // stop().
            mediaId = currentSource.config.playbackInfo == null ? currentSource.config.mediaId :
                    PlayerUtils.decodeMediaId(currentSource.config.playbackInfo);
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        // The session holds the position as a string plus the time it was saved; no session means
        // this media has no saved position.
        Pair<String, Date> session = sessionManager.getPosition(mediaId);

        int startPosition;
        if (session != null) {
            try {
                startPosition = Integer.parseInt(session.first);
                startPositionSource = KeySource.CLIENT;
                long rangeStart = range.startMs;
                long endMs = range.endMs;
                // A stored position expires when a non-zero range.endMs is smaller than the time
                // since it was saved: with endMs 60,000 and a save two minutes ago, 120,000
                // exceeds 60,000 and range.startMs is used instead. A position that fails to parse
                // gives -1.
                if (endMs != 0 && (endMs < System.currentTimeMillis() - session.second.getTime())) {
                    startPosition = (int) rangeStart;
                    startPositionSource = KeySource.SERVER;
                }
            } catch (Exception e) {
                // ignored
                startPosition = -1;
            }
        } else {
            // Without a session, range.startMs becomes the start and is saved at once, tagged
            // SERVER unless it is 0.
            startPosition = (int) range.startMs;
            sessionManager.savePosition(
                    mediaId, String.valueOf(startPosition)
            );
            startPositionSource = (startPosition == 0) ? KeySource.NONE : KeySource.SERVER;
        }

        resumePosition = 0;
        final int configWatchedTime = currentSource.config.startTime;
        boolean haveYouWatched = currentSource.config.resumeEnabled || Boolean.TRUE.equals(
                getCaptionInfo().getServerConfig().getFeatures().getResumeEnabled());
        canResume = haveYouWatched;

        int userWatchedTime = currentSource.config.startTime;
        final int storedWatchedTime = currentSource.restoredPosition;
        // restoredPosition wins when positive, else config.startTime is used. As configWatchedTime
        // holds that same startTime, a restoredWatchedTime <= 0 branch means startTime <= 0:
        // startTime 0 sets resumePosition 0 with source SDK, and a negative startTime resumes to
        // the session position when resume is enabled, else leaves resumePosition at 0.
        int restoredWatchedTime = storedWatchedTime > 0 ? storedWatchedTime : userWatchedTime;
        resumeOnStart = false;
        if (haveYouWatched) {
            if (restoredWatchedTime <= 0) {
                if (configWatchedTime >= 0) {
                    PlayerUtils.logDebug(TAG, "resume to " + configWatchedTime);
                    resumePosition = configWatchedTime;
                    startPositionSource = KeySource.SDK;
                } else {
                    PlayerUtils.logDebug(TAG, "resume to " + startPosition);
                    resumePosition = startPosition;
                    // Setting resumeOnStart here lets resumeRunnable hand a position over 2 s to
                    // the resume listener instead of playing.
                    resumeOnStart = true;
                }
            } else {
                PlayerUtils.logDebug(TAG, "restore to " + restoredWatchedTime);
                resumePosition = restoredWatchedTime;
                // SDK when restoredPosition was exactly 0, so the value came from
                // config.startTime; NONE otherwise.
                startPositionSource = storedWatchedTime == 0 ? KeySource.SDK : KeySource.NONE;
            }
        } else {
            if (restoredWatchedTime <= 0) {
                if (configWatchedTime >= 0) {
                    PlayerUtils.logDebug(TAG, "resume to " + configWatchedTime);
                    resumePosition = configWatchedTime;
                    startPositionSource = KeySource.SDK;
                }
            } else {
                PlayerUtils.logDebug(TAG, "restore to " + restoredWatchedTime);
                resumePosition = restoredWatchedTime;
                startPositionSource = storedWatchedTime == 0 ? KeySource.SDK : KeySource.NONE;
            }
        }

        // resumeRunnable touches the engine, so it goes to the main handler instead of running
        // here on the worker thread.
        handler.post(resumeRunnable);
        if (analytics != null) {
            // The source is reported only for a non-zero resume position with a known source; a
            // resume to 0 is not reported.
            if (startPositionSource != KeySource.NONE && resumePosition != 0) {
                analytics.setStartPositionSource(startPositionSource.getValue());
            }
        }
        scheduleDataReport();
    }

    /**
     * Drops listeners and references, stops the progress, stats and position chains, quits the
     * worker thread and shuts down the Cronet executor; the engine itself is released by
     * releasePlayer, and stop() is a separate call.
     */
    @Override
    public void release() {
        context = null;
        listeners.clear();
        subtitleTracks.clear();
        annotationListener = null;
        surfaceView = null;
        eventListener = null;
        videoSizeListener = null;
        metadataListener = null;
        playerListener = null;
        loadListener = null;
        if (analytics != null) analytics.release();
        handler.removeCallbacks(progressTicker);
        handler.removeCallbacks(statsReporter);
        handler.removeCallbacks(dataReporter);
        // stateObserver was added with observeForever, which LiveData keeps until it is removed,
        // so it is removed here.
        stateLiveData.removeObserver(stateObserver);
        progressTicker = null;
        statsReporter = null;
        dataReporter = null;
        // Pending startPlayback and saveProgress posts are dropped before the looper quits.
        workerHandler.removeCallbacksAndMessages(null);
        handlerThread.quitSafely();
        workerHandler = null;
        if (cronetExecutor != null) cronetExecutor.shutdown();
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.c() : (
                currentSource != null && currentSource.config.autoPlay);
    }

    /**
     * Asks s1.q_2.a.a for decoders of the format's MIME type; no decoders, or any exception,
     * counts as supported. Otherwise some decoder must accept the format through o(), and then
     * either w(z, A, B) must hold for content at least as wide as tall, or isScreenLargeEnough
     * must hold for taller-than-wide content.
     */
    private boolean isFormatSupported(y0.x_2 format) {
        try {
            final String mimeType = format.u;
            List<s1.n_2> mediaCodecs =
                    s1.q_2.a.a(mimeType, true, false);
            if (mediaCodecs.isEmpty()) return true;
            boolean supported = false;
            for (s1.n_2 decoder : mediaCodecs) {

                if (decoder.o(format)) {
                    if ((format.z >= format.A && decoder.w(format.z, format.A, format.B))
                            ||
                            (format.A > format.z && isScreenLargeEnough(format.z, format.A))) {
                        supported = true;
                        break;
                    }
                }
            }
            return supported;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Compares raw pixel sizes of the default display without swapping for rotation: a 1080 x 2340
     * screen fits 1080 x 1920 content, but the same screen reported as 2340 x 1080 does not. No
     * window service gives false.
     */
    public boolean isScreenLargeEnough(int contentWidth, int contentHeight) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            return (screenWidth >= contentWidth && screenHeight >= contentHeight);
        }
        return false;
    }

    /**
     * Posts error 1202 as MSG_ERROR and then posts stop; both go to the same queue in order, so
     * listeners get the error before stop() sets stopped, which would otherwise drop it.
     */
    @Override
    public void reportAdbError() {
        ErrorInfo errorInfo = new ErrorInfo("adb", -1, null, null);
        PlayerError error = new PlayerError(1202,
                ErrorMessages.forCode(1202), errorInfo);
        handler.obtainMessage(MSG_ERROR, error).sendToTarget();
        handler.post(this::stop);
    }

    @Override
    public void setVideoSizeListener(VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    /**
     * The index counts text tracks in getTracks order and is used as a position in subtitleTracks;
     * -1 searches with a null track, and an index past the end of subtitleTracks does nothing, so
     * the listener is not called.
     */
    @Override
    public void getCaptions(String languageCode, CaptionListener c) {
        int captionIndex = getSelectedCaptionIndex();
        if (captionIndex < subtitleTracks.size()) {
            captionSearcher.search(captionIndex < 0 ? null : subtitleTracks.get(captionIndex), languageCode, c);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public void setAnnotationListener(AnnotationListener annotationListener) {
        this.annotationListener = annotationListener;
    }

    @Override
    public Track[] getAvailableTracks() {
        return buildAvailableTracks();
    }

    /**
     * Walks the cause chain and returns true at the first IllegalStateException or
     * IllegalArgumentException whose message contains setSurface; a chain without one gives false.
     */
    boolean isSurfaceError(Throwable throwable) {
        while (throwable != null) {
            if (throwable instanceof IllegalStateException
                    ||
                    throwable instanceof IllegalArgumentException) {
                String msg = throwable.getMessage();
                if (msg != null
                        && msg.contains("setSurface")) return true;
            }
            throwable = throwable.getCause();
        }
        return false;
    }

    /**
     * Passes engine states 2, 3 and 4 through unchanged and turns any other value, or a missing
     * engine, into 1.
     */
    @Override
    public int getPlaybackState() {
        if (player != null) {
            switch (player.g()) {
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
            }
        }
        return 1;
    }

    @Override
    public void setEventListener(z1.d_2 listener) {
        metadataListener = listener;
    }

    /**
     * Runs on the main looper; returns true for each code it knows and false otherwise, leaving
     * unknown messages unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Dropped after stop(); otherwise reported once, since errorReported stays set until
            // stop().
            case MSG_START_ERROR:
                if (stopped) return true;
                if (!errorReported) {
                    errorReported = true;
                    notifyStartError((PlayerError) msg.obj);
                }
                return true;
            // Builds the engine unless stopped or released. A failure becomes a start error: a
            // u0_2 whose j is 1 maps to 1251, any other u0_2 to 6151, and any other exception or
            // NoClassDefFoundError to 6101, posted as MSG_START_ERROR so the single-report rule
            // applies.
            case MSG_POST_READY:
                if (stopped || released) {
                    PlayerUtils.logDebug(TAG, "stopped or released, skip start");
                    return true;
                }
                try {
                    startPlayer();
                } catch (Exception | NoClassDefFoundError e) {
                    String trace = Log.getStackTraceString(e);
                    PlayerUtils.logError(TAG, trace);
                    ErrorInfo info = new ErrorInfo("startFail", -1, null, trace);
                    int errorCode;
                    if (e instanceof u0_2) {
                        u0_2 ex = (u0_2) e;
                        if (ex.j == 1) {
                            errorCode = 1251;
                        } else {
                            errorCode = 6151;
                        }
                    } else {
                        errorCode = 6101;
                    }
                    PlayerError error = new PlayerError(errorCode, ErrorMessages.forCode(errorCode), info);
                    handler.obtainMessage(MSG_START_ERROR, error).sendToTarget();
                }
                return true;
            case MSG_LATE_READY:
                if (stopped) return true;
                errorReported = true; // no more start errors after this
                notifyStarted();
                // Annotations are loaded only for offline media without keepAlive that carries
                // them; a decode or parse error is logged and playback goes on.
                if (currentSource.config.isOffline) {
                    String annotations = currentSource.annotations;
                    if (annotations != null && !currentSource.keepAlive) {
                        try {
                            loadAnnotations(annotations);
                        } catch (JSONException | UnsupportedEncodingException e) {
                            PlayerUtils.logError(TAG, Log.getStackTraceString(e));
                        }
                    }
                }
                return true;
            // arg1 is 1 when buffering starts and 0 when it ends, as posted by playerListener.y.
            case MSG_BUFFERING:
                try {
                    Analytics r = analytics;
                    if (r != null) PlaybackReporter.reportBuffering(r, msg.arg1 == 1);
                } catch (Exception e) {
                    PlayerUtils.logError(TAG, Log.getStackTraceString(e));
                }
                return true;
            case MSG_ERROR:
                if (stopped) return true;
                notifyError((PlayerError) msg.obj);
                return true;
            case MSG_TRACKS_CHANGED:
                try {
                    @SuppressWarnings("unchecked")
                    Pair<Track[], Track[]> tracks = (Pair<Track[], Track[]>) msg.obj;
                    // The pair holds buildTrackList then buildAvailableTracks, both built by
                    // playerListener.d0.
                    notifyTracksChanged(tracks.first, tracks.second);
                } catch (ClassCastException e) {
                    PlayerUtils.logError(TAG, Log.getStackTraceString(e));
                }
                return true;
            case MSG_PLAYER_STATE_CHANGED:
                // arg1 carries playWhenReady as 1 or 0 and arg2 the state; not filtered by
                // stopped.
                notifyPlayerState(msg.arg1 != 0, msg.arg2);
                return true;
            case MSG_VIDEO_ENDED:
                if (stopped) return true;
                notifyVideoEnded();
                return true;
            case MSG_SPEED_CHANGED:
                notifyPlaybackSpeedChanged((Float) msg.obj);
                return true;
            case MSG_STATE_ERROR:
                // Routes through a second message instead of calling the notify methods, so the
                // stopped check of the target case still applies.
                PlayerUtils.logError(TAG, "exo error");
                if (!errorReported) {
                    handler.obtainMessage(MSG_START_ERROR, msg.obj).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_ERROR, msg.obj).sendToTarget();
                }
                return true;
        }
        return false;
    }

    /**
     * Runs from MSG_POST_READY on the main looper, which observeForever requires. Order: optional
     * initDrm, the state observer, the track selector with caption language and bitrate caps, the
     * data source and media source, optional clipping, buffer limits, then the engine, which gets
     * its listeners, surface and initial settings before the media is set and h() is called.
     */
    private void startPlayer() {
        if (currentSource.config.isOffline && !currentSource.keepAlive) {
            initDrm();
        }

        stateLiveData.observeForever(stateObserver);

        a2.a_2.b_2 trackSelectionFactory = new a2.a_2.b_2();
        trackSelector = new m_2(context, trackSelectionFactory);
        final CaptionTrack defaultSubtitle = PlayerUtils.defaultCaptionTrack(context, subtitleTracks);
        final String languageName = currentSource.config.captionLanguage;
        final String preferredLanguage = currentSource.captionLanguage;

        pendingTracks = currentSource.config.isOffline && !currentSource.keepAlive ? null : currentSource.tracks;

        // Caption language priority: the remembered user choice when the server feature is on and
        // it matches a subtitle track, then the source's captionLanguage, then the default track's
        // language when config.captionLanguage is empty, and config.captionLanguage otherwise.
        String subtitles = PlayerPreferences.getInstance().getCaptionLanguage(context);
        boolean valid = PlayerUtils.hasCaptionLanguage(subtitles, subtitleTracks);
        if (captionInfo.getServerConfig().getFeatures().isCaptionLanguageRemembered() && valid) {
            trackSelector.g0(trackSelector.J().B().E0(subtitles).B());
        } else if (preferredLanguage != null) {
            trackSelector.g0(trackSelector.J().B().E0(preferredLanguage).B());
        } else if (PlayerUtils.isEmpty(languageName)) {
            if (defaultSubtitle != null) {
                if (!PlayerUtils.isEmpty(defaultSubtitle.getLanguage())) {
                    trackSelector.g0(trackSelector.J().B()
                            .E0(defaultSubtitle.getLanguage()).B());
                }
            }
        } else {
            trackSelector.g0(trackSelector.J().B().E0(languageName).B());
        }

        // Bitrate caps apply except to offline media without keepAlive. A remembered value is used
        // unscaled, as selectTrack saves a format's q plus a step; the config or manifest value is
        // in kbps and multiplied by 1000, so 1500 becomes 1,500,000. With rememberBitrate on but
        // nothing saved, no cap is set and neither the config nor the manifest is read.
        boolean isOfflineMedia = currentSource.config.isOffline && !currentSource.keepAlive;
        if (!isOfflineMedia) {
            int maxBitrate = currentSource.config.maxBitrateKbps;
            boolean rememberBitrate = Boolean.TRUE.equals(
                    captionInfo.getServerConfig().getFeatures().getRememberBitrate());
            boolean explicitMaxBitrate = false;
            if (rememberBitrate) {
                int savedBitrate = PlayerPreferences.getInstance().getMaxBitrate(context);
                if (savedBitrate > 0) {
                    explicitMaxBitrate = true;
                    trackSelector.f0(trackSelector.J().B()
                            .C0(savedBitrate));
                }
            } else if (maxBitrate > 0 && maxBitrate < Integer.MAX_VALUE) {
                trackSelector.f0(trackSelector.J().B()
                        .C0(maxBitrate * 1000));
            } else {
                try {
                    String token = currentSource.token;
                    // A JSONException while reading the manifest is logged and leaves the cap
                    // unset.
                    int dbKbps = new ManifestParser(token).getMaxBitrateKbps();
                    PlayerUtils.logDebug(TAG, "dbkbps " + dbKbps);
                    if (dbKbps > 0) {
                        trackSelector.f0(trackSelector.J().B()
                                .C0(dbKbps * 1000));
                    }
                } catch (JSONException e) {
                    PlayerUtils.logError(TAG, Log.getStackTraceString(e));
                }
            }

            // Applied after the cap; a remembered bitrate turns on A0 just as forceHighestBitrate
            // does.
            trackSelector.f0(trackSelector.J().B()
                    .B0(currentSource.config.forceLowestBitrate)
                    .A0(currentSource.config.forceHighestBitrate || explicitMaxBitrate));
        }

        String userAgent = PlayerUtils.userAgent(context, "VdoExo");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        l_2.a_2 dataSourceFactory;
        // The Cronet executor is created on first use and reused by later startPlayer calls;
        // release() shuts it down.
        if (PlayerUtils.useCronet(context)) {
            if (cronetExecutor == null) cronetExecutor = Executors.newSingleThreadExecutor();
            CronetEngine engine = CronetEngineProvider.Companion.getInstance(context).getEngine();
            g1.b_2.b_3 cronetDataSourceFactory =
                    new g1.b_2.b_3(engine, cronetExecutor);
            dataSourceFactory = new l_2.a_2(context, cronetDataSourceFactory);
        } else {
            dataSourceFactory =
                    new l_2.a_2(context, HttpClientProvider.getInstance(context).getDataSourceFactory());
        }

        // loadListener events go to mainHandler; sessionCallback is registered with a Handler on
        // the calling thread's looper, which is the main looper here.
        mediaSource = createMediaSource(dataSourceFactory, loadListener, mainHandler, userAgent);
        mediaSource.j(new Handler(), sessionCallback);

        // Clip bounds are multiplied by 1000 into startPosUs and endPosUs: clipStart 10,000 gives
        // 10,000,000. A clipEnd of 0 or less, or of Integer.MAX_VALUE, passes Long.MIN_VALUE as
        // the end.
        if (currentSource.config.clipStart > 0 || currentSource.config.clipEnd > 0) {
            long startPosUs = (currentSource.config.clipStart > 0) ?
                    currentSource.config.clipStart * 1000L : 0;
            long endPosUs = (currentSource.config.clipEnd > 0
                    && currentSource.config.clipEnd < Integer.MAX_VALUE) ? currentSource.config.clipEnd * 1000L
                    :
                    Long.MIN_VALUE;
            mediaSource = new w1.e_2(mediaSource, startPosUs, endPosUs);
        }

        i1.k_2 renderersFactory = new i1.k_2(context).i()
                .k(0);

        // Defaults are 50 s minimum and maximum, then 2.5 s and 5 s; config.maxBufferMs can only
        // raise the maximum: 120,000 gives a 120,000 maximum with the minimum kept at 50,000,
        // while 30,000 leaves 50,000.
        int minBufferMs = 50 * 1000, maxBufferMs = 50 * 1000,
                routineBufferMs = 2500, resumeBufferMs = 5 * 1000;

        if (currentSource.config.maxBufferMs > 0) {
            maxBufferMs = Math.max(maxBufferMs, currentSource.config.maxBufferMs);
        }
        i1.i_2 loadControl = new i1.i_2.a_2()
                .b(minBufferMs, maxBufferMs, routineBufferMs, resumeBufferMs)
                .a();

        player = new i1.o_2.b_2(context, renderersFactory)
                .o(trackSelector)
                .n(loadControl)
                .g();
        player.e(playerListener);
        player.e(new PlayerEventAdapter());
        player.f(surfaceView);
        player.K(eventListener);
        player.K(analyticsCollector);
        // playWhenReady, repeat mode and speed come from the source, and the mute from setMuted,
        // before the media is set. resumeRunnable may override playWhenReady later.
        player.j(currentSource.autoPlay);
        player.m(currentSource.repeatMode);
        setPlaybackSpeed(currentSource.playbackRate);
        player.n(muted ? 0f : volume);
        player.I(mediaSource, false);
        player.h();
    }

    /**
     * Reports the seek in whole seconds, then seeks and saves the engine position read right
     * after; that value is captured on the main thread and written by the worker thread. The int
     * cast applies before the division, so a position above Integer.MAX_VALUE ms is truncated
     * before conversion.
     */
    @Override
    public void seekTo(long position) {
        try {
            Analytics r = analytics;
            if (r != null)
                PlaybackReporter.reportSeek(r, true, (int) position / 1000);
        } catch (Exception e) {
            PlayerUtils.logError(TAG, Log.getStackTraceString(e));
        }
        if (player != null) {
            player.i(position);
            String pos = String.valueOf(player.G());
            workerHandler.post(() -> saveProgress(pos));
        }
    }

    @Override
    public void onUpdate(MediaInfo config) {

    }

    @Override
    public long getBufferedPosition() {
        if (player != null) {
            return player.u();
        }
        return 0;
    }

    @Override
    public void removeListener(CalvaRix.PlaybackEventListener l) {
        if (l != null) {
            listeners.remove(l);
        }
    }

    /**
     * Reports a pause through setPlaying, sends final stats while the counters still hold this
     * source's values, marks offline sessions, stops the engine and monitor, then resets
     * per-source state. progressTicker and statsReporter keep their chains: prepare() restarts the
     * stats one, the next first ready state restarts the ticker, and release() removes both.
     */
    @Override
    public void stop() {
        stopped = true;
        setPlaying(false);
        if (mediaSource != null) {
            mediaSource.i(sessionCallback);
        }
        try {
            Analytics r = analytics;
            if (r != null) {
                if (analyticsCollector != null)
                    PlaybackReporter.reportPlaybackStats(r, analyticsCollector.s0());
                PlaybackReporter.reportEvent(analytics, "stop");
                analytics.sendStats(buildStatsJson());
            }
        } catch (Exception e) {
            PlayerUtils.logError(TAG, Log.getStackTraceString(e));
        }
        if (currentSource != null) {
            if (currentSource.config.isOffline && !currentSource.keepAlive) {
                // Offline media without keepAlive has updateOfflineSession called with true;
                // saveProgress and dataReporter pass false.
                clearSession(currentSource.config.mediaId);
            }
        }

        if (player != null) {
            player.stop();
        }
        if (networkMonitor != null) {
            networkMonitor.stop();
        }
        handler.removeCallbacks(resumeRunnable);
        handler.removeCallbacks(dataReporter);
        currentSource = null;
        mediaId = description = title = null;
        duration = 0;
        mediaInfo = null;
        subtitleTracks.clear();
        // Counters and coverage start empty for the next source; coveredSeconds is resized at that
        // source's first ready state.
        lastSecond = totalPlayed = totalCovered = 0;
        coveredSeconds = new int[0];
        started = false;
        errorReported = false;
    }

    @Override
    public long getCurrentPosition() {
        if (player != null) {
            return player.G();
        }
        return 0;
    }

    @Override
    public CaptionInfo getCaptionInfo() {
        return captionInfo;
    }

    /**
     * Applies each track on its own; a NullPointerException in one is logged and the rest are
     * still applied. Null or empty input does nothing.
     */
    @Override
    public void selectTracks(Track[] tracks) {
        if (tracks != null && tracks.length != 0) {
            for (Track t : tracks) {
                try {
                    selectTrack(t);
                } catch (NullPointerException e) {
                    PlayerUtils.logError(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Also the retry action playerListener.Y uses for retryable errors; does nothing before the
     * engine exists.
     */
    @Override
    public void prepareAndPlay() {
        if (player != null) {
            player.h();
            player.j(true);
        }
    }

    @Override
    public float getPlaybackSpeed() {
        // 1.0 when no engine exists; otherwise the j field of the engine's d() value.
        return player != null ? player.d().j : 1.0F;
    }

    @Override
    public boolean isAutoQuality() {
        return computeAutoQuality();
    }

    @Override
    public void addListener(CalvaRix.PlaybackEventListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    void storeSetting(String v) {
        SettingsStore.getInstance().save(context, v);
    }

    void clearSettings() {
        SettingsStore.getInstance().clear(context);
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed) {
        // Positive speeds become y0_2(speed, 1.0F); zero or negative ones fall back to y0_2.m.
        // Without an engine the call is dropped, though startPlayer applies
        // currentSource.playbackRate itself.
        if (player != null) {
            y0_2 playbackParameters = playbackSpeed > 0 ? new y0_2(playbackSpeed, 1.0F) :
                    y0_2.m;
            player.k(playbackParameters);
        }
    }

    @Override
    public Object getStat(String statName) {
        return getStatValue(statName);
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    /**
     * Unmuting restores the last volume given to setVolume, also one given while muted. Before the
     * engine exists, the mute is kept for it.
     */
    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (player != null) player.n(muted ? 0f : volume);
    }

    @Override
    public void setVolume(float volume) {
        // While muted only the stored volume changes; setMuted(false) applies it later.
        this.volume = volume;
        if (player != null && !muted) player.n(volume);
    }

    @Override
    public boolean hasSubtitles() {
        // Looks at each group in x().b() regardless of support level, so it can be true when
        // buildTrackList offers no text track.
        if (player == null) return false;
        for (y1_2.a_2 group : player.x().b()) {
            if (group.d() == 3) return true;
        }
        return false;
    }

    /**
     * Kept for the view that draws the captions; the engine itself draws no text.
     */
    @Override
    public void setSubtitleStyle(SubtitleStyle style) {
        subtitleStyle = style;
    }

    /**
     * Stops the monitor but keeps the reference; prepare() stops it again before creating a new
     * one.
     */
    void unregisterNetworkCallback() {
        if (networkMonitor != null) {
            networkMonitor.stop();
        }
    }

    /**
     * Reports to analytics with device info, then calls onError on each listener while a source is
     * set; error.info must not be null, since its statusCode is read for every listener.
     */
    private void notifyError(PlayerError error) {
        try {
            Analytics r = analytics;
            if (r != null)
                PlaybackReporter.reportError(r, TAG, PlayerUtils.deviceInfo(context), error);
        } catch (Exception e) {
            PlayerUtils.logError(TAG, Log.getStackTraceString(e));
        }
        for (CalvaRix.PlaybackEventListener l : listeners) {
            if (currentSource != null)
                l.onError(
                        currentSource.config, new ErrorDescription(error.code, error.message,
                                error.info.statusCode
                ));
        }
    }

    private void notifyPlayerState(boolean playWhenReady, int state) {
        for (CalvaRix.PlaybackEventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void notifyTracksChanged(Track[] trackList, Track[] availableTracks) {
        for (CalvaRix.PlaybackEventListener l : listeners) {
            l.onTracksChanged(trackList, availableTracks);
        }
    }

    /**
     * Copies the field first, so a release() between the check and the call cannot leave the call
     * on null.
     */
    private void notifyCues(VideoAnnotation[] cueGroups) {
        AnnotationListener listener = annotationListener;
        if (listener != null) {
            listener.onAnnotations(cueGroups);
        }
    }

    /**
     * Unlike notifyError, only JSONException and NullPointerException from analytics are caught
     * here; listeners get onLoadError.
     */
    private void notifyStartError(PlayerError error) {
        try {
            Analytics r = analytics;
            if (r != null)
                PlaybackReporter.reportStartError(r, TAG, PlayerUtils.deviceInfo(context), error);
        } catch (JSONException | NullPointerException e) {
            PlayerUtils.logError(TAG, Log.getStackTraceString(e));
        }
        for (CalvaRix.PlaybackEventListener l : listeners) {
            if (currentSource != null)
                l.onLoadError(
                        currentSource.config,
                        new ErrorDescription(error.code, error.message, error.info.statusCode)
                );
        }
    }

    /**
     * Sends YES records for the selectable tracks and NO records for the unselectable ones; the
     * first failure ends both loops and is logged.
     */
    private void reportTracks(Track[] availableTracks,
                              Track[] unselectableTracks) {
        try {
            if (analytics != null) {
                for (Track t : availableTracks) {
                    reportTrack(t, YES);
                }
                for (Track t : unselectableTracks) {
                    reportTrack(t, NO);
                }
            }
        } catch (Exception e) {
            PlayerUtils.logError(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Uses the same key rule as startPlayback, the decoded playbackInfo when present, else
     * mediaId; runs on the worker thread with the position captured by seekTo.
     */
    private void saveProgress(String positionString) {
        try {
            sessionManager.savePosition(
                    currentSource.config.playbackInfo == null ? currentSource.config.mediaId :
                            PlayerUtils.decodeMediaId(currentSource.config.playbackInfo)
                    , positionString
            );
            if (currentSource.config.isOffline && !currentSource.keepAlive) {
                sessionManager.updateOfflineSession(currentSource.config.mediaId, false);
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            PlayerUtils.logError(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Decodes the Base64 text, without line wrapping, as UTF-8 and parses it; an empty result
     * posts nothing, otherwise the annotations reach the listener on the main looper.
     */
    void loadAnnotations(String cues) throws UnsupportedEncodingException, JSONException {
        VideoAnnotation[] ann = PlayerUtils.parseAnnotations(new String(Base64.decode(cues, Base64.NO_WRAP), "UTF-8"));
        if (ann.length == 0) {
            return;
        }
        handler.post(() -> notifyCues(ann));
    }

    @Override
    public long getDuration() {
        if (player != null) {
            return player.l();
        }
        return 0;
    }

    private void clearSession(String contentId) {
        sessionManager.updateOfflineSession(contentId, true);
    }

    @Override
    public void setSessionListener(ResumeListener resumeListener) {
        this.resumeListener = resumeListener;
    }

    /**
     * Runs on the main looper after startPlayback. It pauses and hands resumePosition to the
     * resume listener only when resume is enabled, resumeOnStart is set, the position exceeds
     * 2,000 ms and a listener exists; otherwise it applies the source's autoPlay. It seeks to 0
     * when the position lies within 5 s of the duration field: duration 600,000 with 598,000 seeks
     * to 0, with 120,000 seeks to 120,000; a duration field of 0 sends any positive position to 0.
     */
    Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (canResume && resumeOnStart) {
                if (resumePosition > 2000 && resumeListener != null) {
                    player.j(false);
                    resumeListener.onResumePosition(resumePosition);
                } else {
                    player.j(currentSource.autoPlay);
                }
            } else {
                player.j(currentSource.autoPlay);
            }
            seekTo((duration - resumePosition) > 5000 ? resumePosition : 0);
        }
    };

    /**
     * Re-runs startPlayback on the worker thread for each new TimeRange; LiveData also delivers a
     * value already set when startPlayer registers this observer.
     */
    Observer<TimeRange> stateObserver = new Observer<TimeRange>() {
        @Override
        public void onChanged(TimeRange timeRange) {
            workerHandler.post(() -> startPlayback(timeRange));
        }
    };

    /**
     * Posting without delay saves the position once right away; removing first keeps a single 5 s
     * chain.
     */
    private void scheduleDataReport() {
        handler.removeCallbacks(dataReporter);
        handler.post(dataReporter);
    }

    /**
     * Walks the selector's m() info renderer by renderer and offers only formats with support
     * level 4 or 3. unselectableTracks is reset on every call and refilled with unsupported video
     * tracks. videoBitrates collects every video bitrate, supported or not.
     */
    private Track[] buildTrackList() {
        unselectableTracks = new q.b_2<>();
        if (player == null || trackSelector == null) return new Track[0];
        a2.v_2.a_2 info = trackSelector.m();
        if (info == null) return new Track[0];

        List<Track> streamTracks = new ArrayList<>();
        // The bitrate set is cleared only after the early returns, so without an engine it keeps
        // the previous bitrates while unselectableTracks is already empty.
        videoBitrates.clear();
        for (int i = 0; i < info.d(); i++) {
            g1_2 rendererTrackGroups = info.f(i);
            int trackType = player.L(i);
            for (int groupIndex = 0; groupIndex < rendererTrackGroups.j; groupIndex++) {
                r1_2 trackGroup = rendererTrackGroups.b(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.j; trackIndex++) {

                    int trackSupport = info.g(i, groupIndex, trackIndex);
                    // only formats with support level 4 or 3 are offered
                    if (trackSupport != 4 &&
                            trackSupport != 3) {
                        continue;
                    }

                    PlayerUtils.logDebug(TAG, "making track [" + i + ", " + groupIndex + ", " + trackIndex + "] ("
                            + trackType + ")");
                    // text tracks without a language and video tracks without a bitrate are skipped
                    if ((trackType == 3 && trackGroup.c(trackIndex).k == null)
                            || (trackType == 2 && trackGroup.c(trackIndex).q <= 0)) {
                        continue;
                    }
                    Track streamTrack = PlayerUtils.createTrack(i, groupIndex, trackIndex, trackType, trackGroup.c(trackIndex));

                    if (trackGroup.c(trackIndex).u != null && trackGroup.c(trackIndex).u.startsWith("video/")) {
                        videoBitrates.add(streamTrack.bitrate);
                        if (!isFormatSupported(trackGroup.c(trackIndex))) {
                            unselectableTracks.add(streamTrack);
                            continue;
                        }
                    }
                    streamTracks.add(streamTrack);
                }
            }
        }

        return streamTracks.toArray(new Track[0]);
    }

    /**
     * W reports the audio decoder name and j the video decoder name; analytics goes in unchecked
     * and any exception is logged.
     */
    private j1.c_2 eventListener = new j1.c_2() {
        @Override
        public void W(j1.c_2.a_2 eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            try {
                PlaybackReporter.reportAudioCodec(analytics, decoderName);
                PlayerUtils.logDebug("acdc", decoderName);
            } catch (Exception e) {
                PlayerUtils.logError(TAG, Log.getStackTraceString(e));
            }
        }

        @Override
        public void j(j1.c_2.a_2 eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            try {
                PlaybackReporter.reportVideoCodec(analytics, decoderName);
                PlayerUtils.logDebug("vcdc", decoderName);
            } catch (Exception e) {
                PlayerUtils.logError(TAG, Log.getStackTraceString(e));
            }
        }
    };

    /**
     * Engine callbacks: metadata, error, track and state handling run here, and results meant for
     * listeners are posted to handler.
     */
    private z0_2.d_2 playerListener = new z0_2.d_2() {

        @Override
        public void E(a1.d_2 metadata) {
            // Copies metadataListener so release() cannot null it between the check and the call.
            z1.d_2 listener = metadataListener;
            if (listener != null)
                listener.E(metadata);
        }

        @Override
        public void G() {

        }

        @Override
        public void I(boolean playWhenReady, int reason) {
            // Pairs the new playWhenReady with the engine's current g() state.
            handler.obtainMessage(MSG_PLAYER_STATE_CHANGED, playWhenReady ? 1 : 0, player.g()).sendToTarget();
        }

        @Override
        public void Y(w0_2 error) {
            PlayerError playerError = createPlaybackError(error);
            // 2036 is handed off as an Intent with action vdo-action-retry-playback sent through
            // w0.a_2; nothing is reported to listeners.
            if (playerError.code == 2036) {
                final Intent intent = new Intent("vdo-action-retry-playback");
                w0.a_2.b(context).d(intent);
                return;
            }
            // One automatic retry per ready cycle: the first retryable error calls prepareAndPlay
            // and clears canRetry; a second one before state 3 returns is reported.
            if (canRetry && Arrays.asList(ErrorCodes.RETRYABLE).contains(playerError.code)) {
                canRetry = false;
                prepareAndPlay();
            } else {
                // 6121 after releasePlayer is dropped; any other remaining error goes out as
                // MSG_STATE_ERROR.
                if (released && playerError.code == 6121) {
                    // ignored
                    return;
                }
                handler.obtainMessage(MSG_STATE_ERROR, playerError).sendToTarget();
            }
        }

        @Override
        public void d0(y1_2 tracks) {
            // buildTrackList also refreshes unselectableTracks and videoBitrates, which
            // sessionCallback and the stats read.
            Track[] trackList = buildTrackList();
            Track[] availableTracks = buildAvailableTracks();
            handler.obtainMessage(MSG_TRACKS_CHANGED, Pair.create(trackList, availableTracks)).sendToTarget();
            try {
                PlaybackReporter.reportTracks(analytics, availableTracks);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (currentSource.config.isOffline && !currentSource.keepAlive) {
                // selections of offline media are not restored here
            } else if (pendingTracks != null && pendingTracks.length > 0) {
                PlayerUtils.logDebug(TAG, "restore selections");
                for (Track track : pendingTracks) {
                    try {
                        selectTrack(track);
                    } catch (NullPointerException e) {
                        PlayerUtils.logError(TAG, Log.getStackTraceString(e));
                    }
                }
                pendingTracks = null;
            }
        }

        @Override
        public void u(y0_2 p) {
            PlayerUtils.logDebug(TAG, "params changed");
            // Only the speed value p.j is forwarded.
            handler.obtainMessage(MSG_SPEED_CHANGED, Float.valueOf(p.j)).sendToTarget();
        }

        @Override
        public void w(boolean isLoading) {
            PlayerUtils.logDebug(TAG, "loading " + isLoading);
        }

        @Override
        public void x(b2_2 size) {
            PlayerUtils.logDebug(TAG, String.format(Locale.US, "size: %d x %d (pr %f)", size.j, size.k, size.m));
            try {
                PlaybackReporter.reportVideoSize(
                        analytics,
                        size.j, size.k,
                        size.m
                );
            } catch (Exception e) {
                PlayerUtils.logError(TAG, Log.getStackTraceString(e));
            }
            VideoSizeListener l = videoSizeListener;
            int width = size.j, height = size.k;
            // Zero or negative sizes still go to analytics but not to the size listener.
            if (width > 0 && height > 0 && l != null) {
                l.onVideoSize(width, height, size.m);
            }
        }

        // Keeps playbackState current and turns transitions into messages: entering 2 posts
        // buffering start; 3 resets canRetry, posts buffering end when coming from 2, and on the
        // first ready state posts MSG_LATE_READY and starts progressTicker; 4 posts
        // MSG_VIDEO_ENDED. Each state also posts MSG_PLAYER_STATE_CHANGED.
        @Override
        public void y(int state) {
            PlayerUtils.logDebug(TAG, "state changed: " + player.c() + " " + PlayerUtils.stateName(state));
            int previousState = playbackState;
            playbackState = state;
            if (state == 1) {
                PlayerUtils.logDebug(TAG, "unexpected state : " + PlayerUtils.stateName(state));
            } else if (state == 2) {
                if (previousState != 2) {
                    handler.obtainMessage(MSG_BUFFERING, 1, 0).sendToTarget();
                }
            } else if (state == 3) {
                canRetry = true; // reset retry flag on player ready

                if (!started) {
                    started = true;
                    handler.obtainMessage(MSG_LATE_READY).sendToTarget();
                    long durationMillis = getDuration();
                    // Durations up to 10,800,000 ms size the coverage array in truncated seconds,
                    // so 95,400 ms gives 95 slots; longer or unknown durations give an empty
                    // array, so totalCovered and onSecondPlayed stay idle.
                    int durationSeconds = durationMillis > 0
                            && durationMillis < 10800000L ?
                            (int) TimeUnit.MILLISECONDS.toSeconds(
                                    durationMillis
                            )
                            : 0;
                    coveredSeconds = new int[durationSeconds];
                    Arrays.fill(coveredSeconds, 0);
                    // Removing first keeps a single 500 ms ticker chain across sources.
                    handler.removeCallbacks(progressTicker);
                    handler.post(progressTicker);
                }
                if (previousState == 2) {
                    handler.obtainMessage(MSG_BUFFERING, 0, 0).sendToTarget();
                }
            } else if (state == 4) {
                handler.obtainMessage(MSG_VIDEO_ENDED).sendToTarget();
            }
            handler.obtainMessage(MSG_PLAYER_STATE_CHANGED, player.c() ? 1 : 0, state).sendToTarget();
        }
    };

    /**
     * Logs load errors, starts and cancels; loadEventInfo.b and the mediaLoadData fields are
     * printed as they are.
     */
    private k0_2 loadListener = new k0_2() {

        @Override
        public void S(int windowIndex, c0_2.b_2 mediaPeriodId, u_2 loadEventInfo, x_2 mediaLoadData,
                      IOException error, boolean wasCanceled) {
            PlayerUtils.logError(TAG, "load error " + loadEventInfo.b.toString()
                    + "\ntype " +
                    mediaLoadData.a + ", trackType " + mediaLoadData.b + ", canc " + wasCanceled);
        }

        @Override
        public void W(int windowIndex, c0_2.b_2 mediaPeriodId, u_2 loadEventInfo, x_2 mediaLoadData) {
            PlayerUtils.logDebug(TAG, "start " + loadEventInfo.b.toString());
        }

        @Override
        public void c0(int windowIndex, c0_2.b_2 mediaPeriodId, u_2 loadEventInfo, x_2 mediaLoadData) {
        }

        @Override
        public void h0(int windowIndex, c0_2.b_2 mediaPeriodId, u_2 loadEventInfo, x_2 mediaLoadData) {
            PlayerUtils.logDebug(TAG, "load cancelled " + loadEventInfo.b.toString()
                    + "\ntype " +
                    mediaLoadData.a + ", trackType " + mediaLoadData.b);
        }
    };

    @Override
    public Track[] getTracks() {
        return buildTrackList();
    }

    /**
     * Each callback keeps the default v_2 behaviour and reports a labelled DRM event to analytics.
     */
    v_2 sessionCallback = new v_2() {
        @Override
        public void O(int i, c0_2.b_2 mediaPeriodId, int state) {
            // On session acquisition it reports the track lists, then posts startPlayback to the
            // worker thread for online media without manualStart once stateLiveData holds a range;
            // any exception goes to ErrorReporter.
            try {
                v_2.super.O(i, mediaPeriodId, state);
                PlaybackReporter.reportDrmEvent(analytics, "Session Acquired");
                Track[] tracks = getTracks();
                if (unselectableTracks != null) {
                    reportTracks(tracks, unselectableTracks.toArray(new Track[0]));
                }
                TimeRange range = stateLiveData.getValue();
                if (!currentSource.config.isOffline && !currentSource.manualStart && range != null) {
                    workerHandler.post(() -> startPlayback(range));
                }
            } catch (Exception e) {
                ErrorReporter.getInstance(context).report(e, null, true);
            }
        }

        @Override
        public void P(int i, c0_2.b_2 mediaPeriodId, Exception e) {
            v_2.super.P(i, mediaPeriodId, e);
            PlaybackReporter.reportDrmEvent(analytics, "Session Manager Error");
        }

        @Override
        public void T(int i, c0_2.b_2 mediaPeriodId) {
            v_2.super.T(i, mediaPeriodId);
            PlaybackReporter.reportDrmEvent(analytics, "Key Loaded");
        }

        @Override
        public void e0(int i, c0_2.b_2 mediaPeriodId) {
            v_2.super.e0(i, mediaPeriodId);
            PlaybackReporter.reportDrmEvent(analytics, "Key Restored");
        }

        @Override
        public void i0(int i, c0_2.b_2 mediaPeriodId) {
            v_2.super.i0(i, mediaPeriodId);
            PlaybackReporter.reportDrmEvent(analytics, "Session Released");
        }

        @Override
        public void l0(int i, c0_2.b_2 mediaPeriodId) {
            v_2.super.l0(i, mediaPeriodId);
            PlaybackReporter.reportDrmEvent(analytics, "Keys Removed");
        }
    };

    /**
     * Every 500 ms on the main looper it sends progress and buffer updates only when the values
     * changed, and counts played seconds. A second counts only when it is exactly one past the
     * previous tick's second: ticks at 4.2 s, 4.7 s and 5.2 s count second 5 once, while a seek
     * from 5 s to 30 s counts nothing and counting resumes at 31.
     */
    private Runnable progressTicker = new Runnable() {

        // Kept across sources, so a tick after a new source reports only values that differ from
        // the last tick.
        private long lastPosition = 0, lastBuffered = 0;

        @Override
        public void run() {
            long playbackPosition = getCurrentPosition();
            long bufferedPosition = getBufferedPosition();

            if (playbackPosition != lastPosition) {
                for (CalvaRix.PlaybackEventListener l : listeners) {
                    l.onProgress(playbackPosition);
                }
            }

            if (bufferedPosition != lastBuffered) {
                for (CalvaRix.PlaybackEventListener l : listeners) {
                    l.onBufferUpdate(bufferedPosition);
                }
            }

            lastPosition = playbackPosition;
            lastBuffered = bufferedPosition;

            // logging every second of playback
            int second = (int) TimeUnit.MILLISECONDS.toSeconds(playbackPosition);
            try {
                if (second == lastSecond + 1) {
                    totalPlayed = totalPlayed + 1;
                    // Seconds beyond the coverage array still add to totalPlayed but not to
                    // totalCovered or onSecondPlayed.
                    if (second < coveredSeconds.length) {
                        if (coveredSeconds[second] == 0) {
                            coveredSeconds[second] = 1;
                            totalCovered = totalCovered + 1;
                        } else {
                            coveredSeconds[second] = coveredSeconds[second] + 1;
                        }
                        if (second > 0) {
                            Analytics r = analytics;
                            if (r != null) r.onSecondPlayed(second);
                        }
                    }
                }
            } catch (RuntimeException e) {
                PlayerUtils.logError(TAG, Log.getStackTraceString(e));
            } finally {
                // lastSecond moves on even if a counter update throws, so one failure cannot stall
                // the counting.
                lastSecond = second;
            }

            handler.postDelayed(progressTicker, 500);
        }
    };

    /**
     * Saves the current position every 5 s on the main looper. prepare() does not start this;
     * startPlayback does, replacing any earlier chain, and stop() ends it.
     */
    private Runnable dataReporter = new Runnable() {
        @Override
        public void run() {
            try {
                // Same key rule as saveProgress, but the engine position is read here on the main
                // looper.
                sessionManager.savePosition(
                        currentSource.config.playbackInfo == null ? currentSource.config.mediaId :
                                PlayerUtils.decodeMediaId(currentSource.config.playbackInfo),
                        String.valueOf(player.G())
                );
                if (currentSource.config.isOffline && !currentSource.keepAlive) {
                    sessionManager.updateOfflineSession(currentSource.config.mediaId, false);
                }
            } catch (UnsupportedEncodingException | JSONException e) {
                PlayerUtils.logError(TAG, Log.getStackTraceString(e));
            }
            handler.postDelayed(dataReporter, 5000L);
        }
    };

    /**
     * Sends stats every 15 s; the finally block reschedules even after a failure, so only
     * prepare() and release() replace or end the chain.
     */
    private Runnable statsReporter = new Runnable() {
        @Override
        public void run() {
            try {
                Analytics r = analytics;
                if (r != null) {
                    r.sendStats(buildStatsJson());
                }
            } catch (Exception e) {
                PlayerUtils.logError(TAG, Log.getStackTraceString(e));
            } finally {
                handler.postDelayed(statsReporter, 15000L);
            }
        }
    };
}
