/*
 * Builds a PlayerDelegate in a Robolectric activity, with the test itself as its playback
 * listener. Each listener callback is logged as a short string in heard, and errors are kept in
 * error. The until methods drain the main looper until a string or condition shows up, which lets
 * tests wait for background loads. advance moves the looper clock to check timing. One static
 * backend serves every instance, and direct and params let tests build a DashPlayer or HlsPlayer
 * without the delegate.
 */
package dash.player;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import annotations.VideoAnnotation;

import auth.AuthInfo;

import backend.BackendServer;

import com.ralronia.aegis.player.CalvaRix;

import config.PlaybackConfig;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import media.ErrorDescription;
import media.Track;

import org.robolectric.Robolectric;

/**
 * Test helper: a PlayerDelegate in an activity, as a caller creates it, on the loopback backend,
 * with a listener that records what it hears.
 */
class Playback implements CalvaRix.PlaybackEventListener {

    /**
     * Static so all instances share one backend, whose received requests the tests count.
     */
    static BackendServer server;

    /**
     * Built when the field is initialised, before the constructor body, so the container below can
     * use it.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final VideoSurfaceLayout container = new VideoSurfaceLayout(activity, null);
    final PlayerDelegate player;
    final List<String> heard = new CopyOnWriteArrayList<>();
    final List<VideoAnnotation[]> annotations = new CopyOnWriteArrayList<>();
    /**
     * The latest error from onLoadError or onError, overwritten on each.
     */
    ErrorDescription error;

    Playback() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("dash.player.backend", server.baseUrl());
        }
        // The container is placed in the activity before the delegate is built on it.
        activity.setContentView(container);
        // annotations::add collects every annotation batch the player reports.
        player = new PlayerDelegate(activity, container, null, null, annotations::add, null);
        player.addListener(this);
    }

    static PlaybackConfig config(String mediaId, String mediaToken) {
        PlaybackConfig config = new PlaybackConfig();
        // Same Base64 JSON holding only the media id as Dart.load builds; the token goes in its
        // own field.
        config.playbackInfo = Base64.encodeToString(("{\"mediaId\":\"" + mediaId + "\"}").getBytes(), Base64.NO_WRAP);
        config.mediaToken = mediaToken;
        return config;
    }

    /** Params as the session controller builds them, for a player created directly. */
    static PlaybackController.PlaybackParams params(PlaybackConfig config, String playbackInfo) {
        // Every argument after the auth info is fixed, so a change to the constructor's parameter
        // order means changing this call.
        return new PlaybackController.PlaybackParams(config, playbackInfo, new AuthInfo("otp-123"), 0, null,
                null, null, null, null, null, false, false, 1f, true, 0, null, null, 0, false, null);
    }

    /** A player of the given kind created directly, reporting to this listener. */
    BaseVideoPlayer direct(boolean dash) {
        // A player made directly on the container's surface view, outside the delegate.
        BaseVideoPlayer direct = dash ? new DashPlayer(activity, container.surfaceView, null)
                : new HlsPlayer(activity, container.surfaceView, null);
        direct.addListener(this);
        return direct;
    }

    /** Loads the config and waits for the given event, e.g. "loaded" or "loadError". */
    Playback load(PlaybackConfig config, String event) {
        player.load(config);
        return until(event);
    }

    Playback until(String event) {
        // Matches any time the event was heard, including before this load, unless heard was
        // cleared.
        return until(() -> heard.contains(event));
    }

    /** Runs the main looper, letting background loads finish, until the condition holds. */
    Playback until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            // The failure message lists everything heard so far.
            if (System.currentTimeMillis() > end) fail("timed out; heard " + heard);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return this;
    }

    /** Moves the clock on, running what falls due. */
    Playback advance(long millis) {
        // Looper time only: playback driven by the clock moves exactly by millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return this;
    }

    Track track(int type, String language) {
        for (Track t : player.getTracks()) {
            // Returns the first track of the type; a null language matches any track.
            if (t.type == type && (language == null || language.equals(t.language))) return t;
        }
        return null;
    }

    @Override public void onLoading(PlaybackConfig config) { heard.add("loading"); }
    @Override public void onLoaded(PlaybackConfig config) { heard.add("loaded"); }
    @Override public void onLoadError(PlaybackConfig config, ErrorDescription e) { error = e; heard.add("loadError"); }
    @Override public void onError(PlaybackConfig config, ErrorDescription e) { error = e; heard.add("error"); }
    @Override public void onMediaEnded(PlaybackConfig config) { heard.add("ended"); }
    /**
     * State and speed strings carry the value, e.g. "speed 2.0", which is how until("speed 2.0")
     * waits for a given speed.
     */
    @Override public void onPlayerStateChanged(boolean playWhenReady, int state) { heard.add("state " + state); }
    @Override public void onProgress(long positionMs) { heard.add("progress"); }
    @Override public void onBufferUpdate(long bufferedMs) { heard.add("buffer"); }
    @Override public void onPlaybackSpeedChanged(float speed) { heard.add("speed " + speed); }
    @Override public void onTracksChanged(Track[] all, Track[] chosen) { heard.add("tracks"); }
}
