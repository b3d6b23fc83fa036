/*
 * Connects one native CalvaRix player to a Flutter platform view. The constructor reads
 * showControls and aspectRatio from the creation params, builds a layout around a FrameLayout
 * whose id is idBase plus viewId, and opens a method channel and an event channel for this view.
 * When that FrameLayout is attached to a window, the PlayerFragment is added into it and this
 * object is registered for initialization and fullscreen callbacks. Once onInitializationSuccess
 * stores the player, Dart calls are served, and player events return as method calls and as maps
 * on the event sink. When showControls is false, a media session and audio focus also follow play
 * and pause.
 */
package calvarix;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import com.ralronia.aegis.ui.view.CalvaRixControlView;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.platform.PlatformView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import com.ralronia.aegis.player.CalvaRix;

import config.PlaybackConfig;

import media.ErrorDescription;
import media.Track;

import ui.FullscreenActionListener;
import ui.PlayerFragment;

/**
 * One instance exists per Flutter view id. It is the handler for Dart calls and the listener for
 * initialization, playback and fullscreen events, so all of those callbacks share the fields
 * below.
 */
class CalvaRixUiPlatformView implements PlatformView, MethodChannel.MethodCallHandler,
        com.ralronia.aegis.player.PlayerProvider.OnInitializedListener, CalvaRix.PlaybackEventListener, FullscreenActionListener {
    /**
     * Added to viewId to form the container id. For example, viewId 3 gives id 33, so views with
     * different ids get different containers.
     */
    private static int idBase = 30;
    private final Activity activity;
    private final int viewId;
    /**
     * When true, the media session, playback-state updates and audio-focus handling are all
     * skipped. It is read once, in the constructor.
     */
    private final boolean showControls;

    private final LinearLayout container;
    /**
     * The id given to the fragment's FrameLayout. attachFragment passes it with the fragment, and
     * e() looks the fragment up again through playerFragment.
     */
    final int containerId;
    /**
     * Taken from the params or defaulted to about 1.7778, then narrowed to float when handed to
     * the fragment.
     */
    private final double aspectRatio;
    private final WeakReference<AudioManager> audioManagerRef;
    private MediaSessionCompat mediaSession;
    /**
     * The reply of the latest load call. onLoaded answers it with a load-result map,
     * answerLoadError answers it with an error, and a newer load answers it with null.
     */
    private MethodChannel.Result pendingResult;
    /**
     * Stays null until onInitializationSuccess, so onMethodCall, the audio focus listener and the
     * state handlers all check it first.
     */
    private CalvaRix player;
    PlayerFragment playerFragment;
    CalvaRixControlView controlView;
    /**
     * Set by onListen and cleared by onCancel. Every emit checks it for null, so events sent while
     * Dart is not listening are dropped.
     */
    private EventChannel.EventSink eventSink;
    private MethodChannel methodChannel;

    /**
     * Kept in a field so that the same listener instance is passed to both the registering call
     * and the unregistering call.
     */
    Consumer<PictureInPictureModeChangedInfo> pipModeListener = info -> onPipModeChanged(info);

    CalvaRixUiPlatformView(Context context, int viewId, BinaryMessenger messenger, Map<String, Object> params, Activity activity) {
        this.activity = activity;
        this.viewId = viewId;
        // When params is null or lacks the key, controls default to false.
        this.showControls = (params != null && params.containsKey("showControls") ? (boolean) params.get("showControls") : false);
        // StandardMessageCodec decodes Dart doubles as Double, which suits the double cast. The
        // 16f/9f default is widened to double.
        this.aspectRatio = (params != null && params.containsKey("aspectRatio") ? (double) params.get("aspectRatio") : 16f / 9f);

        container = new LinearLayout(context);
        container.setClickable(false);
        container.setGravity(Gravity.CENTER);

        playerFragment = new PlayerFragment();
        // The Bundle carries showControls under the same key the params use.
        Bundle fragArgs = new Bundle();
        fragArgs.putBoolean("showControls", showControls);
        playerFragment.d2(fragArgs);

        FrameLayout fragContainer = new FrameLayout(context);
        // The screen stays on for as long as the FrameLayout is shown.
        fragContainer.setKeepScreenOn(true);
        containerId = idBase + viewId;
        fragContainer.setId(containerId);
        container.addView(fragContainer);

        // The fragment is attached only once the FrameLayout reaches a window, and again on every
        // later attach. Detaching does nothing.
        fragContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attachFragment();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        // Both channel names end with viewId, for example "com.ralronia.flutter.calvarix_3", so
        // each view talks on its own channel pair.
        methodChannel = new MethodChannel(messenger, "com.ralronia.flutter.calvarix_" + viewId);
        // All Dart calls on this view's channel arrive at onMethodCall.
        methodChannel.setMethodCallHandler(this);

        new EventChannel(messenger, "com.ralronia.flutter.calvarix.events_" + viewId)
                .setStreamHandler(new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        eventSink = events;
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        eventSink = null;
                    }
                });

        // The AudioManager comes from the activity's base context and is held weakly. Both the
        // focus request and the focus abandonment read it through this reference.
        AudioManager audioManager = (AudioManager) activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        this.audioManagerRef = new WeakReference<>(audioManager);
    }

    /**
     * A full loss of focus pauses the player and a gain resumes it. Other changes, such as a
     * transient loss, are ignored, and nothing happens before a player exists.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener
            = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (player == null) return;
                    player.setPlaying(false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (player == null) return;
                    player.setPlaying(true);
                    break;
            }
        }
    };

    /**
     * Asks for lasting focus on the music stream, with audioFocusListener as the callback. It
     * returns true only when the request is granted.
     */
    private boolean requestAudioFocus(AudioManager audioManager) {
        int result = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * A null language passes Track.NONE and returns true. Otherwise the first type 3 track whose
     * language equals the argument is passed, and false is returned when none matches or there is
     * no player.
     */
    private boolean selectSubtitleLanguage(String language) {
        if (player == null) return false;

        if (language == null) {
            player.selectTracks(
                    new Track[]{Track.NONE});
        } else {
            Track[] availableTracks = player.getTracks();
            boolean trackFound = false;
            for (Track t : availableTracks) {
                // Only the first match is selected. Later tracks with the same language are never
                // looked at.
                if (t.type == 3 && language.equals(t.language)) {
                    player.selectTracks(new Track[]{t});
                    trackFound = true;
                    break;
                }
            }
            return trackFound;
        }

        return true;
    }

    /**
     * Picks the first track whose id matches and selects it alone. An unknown id, or a missing
     * player, leaves the selection as it was.
     */
    private void selectTrackById(int id) {
        if (player == null) return;

        Track[] availableTracks = player.getTracks();
        Track track = null;
        for (Track t : availableTracks) {
            if (t.id == id) {
                track = t;
                break;
            }
        }

        if (track != null) {
            player.selectTracks(new Track[]{track});
        }
    }

    private void updatePlaybackState(int state, long position, float speed) {
        // Reads mediaSession, which only initMediaSession assigns. The single caller checks player
        // != null and !showControls, which holds only after onInitializationSuccess has run
        // initMediaSession.
        long actions = mediaSession.b().b().b();
        applyPlaybackState(state, actions, position, speed);
    }

    /**
     * Each call builds a new state from the given actions, state, position and speed, and sets it
     * on the session.
     */
    private void applyPlaybackState(int state, long actions, long position, float speed) {
        PlaybackStateCompat.Builder stateBuilder
                = new PlaybackStateCompat.Builder()
                .c(actions)
                .setState(state, position, speed);
        mediaSession.setPlaybackState(stateBuilder.b());
    }

    /**
     * Runs from onInitializationSuccess after the player is stored, so the callback and the initial
     * state see that player.
     */
    private void initMediaSession() {
        // The second argument is a tag string for the session.
        mediaSession = new MediaSessionCompat(activity, "CalvaRixUiPlatformView");
        mediaSession.h(true);

        MediaControllerCompat.setMediaController(activity, mediaSession.b());

        // The session gets metadata from an empty builder.
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        MediaMetadataCompat metadata = metadataBuilder.a();
        mediaSession.setMetadata(metadata);

        // The callback is given the player that onInitializationSuccess stored just before.
        MediaSessionCallback mediaSessionCallback = new MediaSessionCallback(player);
        mediaSession.setCallback(mediaSessionCallback);

        // Same rule as in onPlayerStateChanged: states 1 and 4 count as paused whatever isPlaying()
        // returns.
        int state = player != null && player.getPlaybackState() != 1
                && player.getPlaybackState() != 4
                && player.isPlaying() ? PlaybackStateCompat.STATE_PLAYING
                : PlaybackStateCompat.STATE_PAUSED;

        // Play, pause and play/pause are joined into one flags value for the first state.
        long actions = PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE;

        // The first state is set only when a player exists and controls are hidden.
        if (player != null && !showControls) {
            applyPlaybackState(state, actions, player.getCurrentPosition(), player.getPlaybackSpeed());
        }
    }

    /**
     * Runs on every window attach of the FrameLayout. The activity must be a FragmentActivity.
     * Otherwise nothing is attached and the initialization listener is never set, so player stays
     * null and Dart calls get no reply, and Dart is told through onPlatformException instead.
     */
    private void attachFragment() {
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .p()
                    .n(containerId, playerFragment, PlayerFragment.class.getName() + viewId)
                    .h();

            // controlView is found by the player_control_view id.
            controlView = playerFragment.Y1().findViewById(ui.R.id.player_control_view);
            // Dart is sent false as the starting fullscreen state, since playerFragment is still
            // set here.
            notifyFullscreenState();

            // The listeners are set after the transaction calls, on the same fragment instance.
            playerFragment.setInitializationListener(this);
            playerFragment.setFullscreenActionListener(this);

            // The double aspect ratio is narrowed to float, so the default is about 1.7778f.
            playerFragment.setAspectRatio((float) aspectRatio);
            // Removed first, so a view attached again keeps one registration.
            ((FragmentActivity) activity).u(pipModeListener);
            ((FragmentActivity) activity).x(pipModeListener);
        } else {
            // The name comes from Class.forName on FlutterFragmentActivity's own class name. If
            // lookup fails, a literal with the same simple name is used.
            String flutterFragmentActivityName;
            try {
                Class flutterFragmentActivityClass
                        = Class.forName(FlutterFragmentActivity.class.getName());
                flutterFragmentActivityName
                        = flutterFragmentActivityClass.getSimpleName();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                flutterFragmentActivityName = "FlutterFragmentActivity";
            }

            String errorMsg = activity.getClass().getSimpleName()
                    + " is not a subclass of " + flutterFragmentActivityName
                    + ", try extending from " + flutterFragmentActivityName
                    + " instead";
            Log.e("CalvaRixUiPlatformView", errorMsg);

            // The error uses code -101 and carries the message logged just above.
            ErrorDescription error = new ErrorDescription(-101, errorMsg, -1);
            Map<String, Object> errorArgs = new HashMap<>();
            // The error reaches Dart as a map under "errorDescription", the same key the load and
            // playback errors use.
            errorArgs.put("errorDescription", PlayerMaps.errorToMap(error));
            methodChannel.invokeMethod("onPlatformException", errorArgs);
        }
    }

    /**
     * Forwards a value read from info to Dart, but only while a method channel exists.
     */
    private void onPipModeChanged(PictureInPictureModeChangedInfo info) {
        if (methodChannel != null) {
            methodChannel.invokeMethod("onPictureInPictureModeChanged", info.a());
        }
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void onFlutterViewAttached(View v) {
        // Defers to the PlatformView default, as do the three overrides below.
        PlatformView.super.onFlutterViewAttached(v);
    }

    @Override
    public void d() {
        PlatformView.super.d();
    }

    @Override
    public void g() {
        PlatformView.super.g();
    }

    @Override
    public void h() {
        PlatformView.super.h();
    }

    /**
     * Stops the player and drops the fragment reference, so notifyFullscreenState sends nothing
     * afterwards and onBackPressed skips the fragment. When controls are hidden, it also abandons
     * audio focus and acts on the media session. The picture-in-picture listener is passed to u in
     * every case where the activity is a FragmentActivity.
     */
    @Override
    public void e() {
        if (playerFragment != null) {
            if (player != null) {
                player.stop();
            }
            if (activity instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                // The fragment transaction is built only when H0() returns false.
                if (!fragmentManager.H0()) {
                    FragmentTransaction transaction = fragmentManager.p();
                    // A view that was never attached to a window has no fragment to remove.
                    Fragment fragment = fragmentManager.i0(playerFragment.h0());
                    if (fragment != null) {
                        transaction.l(fragment).g();
                    }
                }
            }
            playerFragment = null;
        }

        if (audioManagerRef != null && !showControls) {
            audioManagerRef.get().abandonAudioFocus(audioFocusListener);
        }

        if (mediaSession != null && !showControls) {
            mediaSession.g();
        }

        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).u(pipModeListener);
        }
    }

    @Override
    public void onInitializationSuccess(com.ralronia.aegis.player.PlayerProvider provider, CalvaRix calvaRix, boolean isOnline) {
        this.player = calvaRix;
        calvaRix.addListener(this);
        // viewId is sent so Dart can match the event to its view.
        methodChannel.invokeMethod("onPlatformPlayerCreated", viewId);

        if (!showControls) {
            initMediaSession();
        }
    }

    @Override
    public void onInitializationFailure(com.ralronia.aegis.player.PlayerProvider provider, ErrorDescription initializationError) {
    }

    /**
     * For example, playbackState 2 with playWhenReady true counts as playing and requests focus.
     * State 2 with playWhenReady false counts as paused and keeps focus. State 4 counts as paused
     * whatever playWhenReady is, and it abandons focus.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (eventSink != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", "onPlayerStateChanged");
            map.put("playWhenReady", playWhenReady);
            // The state is sent to Dart as a name from PlayerMaps rather than as the raw int.
            map.put("playbackState", PlayerMaps.playbackStateName(playbackState));

            eventSink.success(map);
        }

        boolean isPlaying = (playbackState != 1
                && playbackState != 4
                && playWhenReady);
        if (player != null && !showControls) {
            updatePlaybackState(isPlaying ? PlaybackStateCompat.STATE_PLAYING
                    : PlaybackStateCompat.STATE_PAUSED, player.getCurrentPosition(), player.getPlaybackSpeed());
        }

        if (!showControls) {
            if (isPlaying) {
                if (!requestAudioFocus(audioManagerRef.get())) {
                    Log.i("CalvaRixUiPlatformView", "Audio focus not granted");
                }
            } else if (playbackState == 4) {
                audioManagerRef.get().abandonAudioFocus(audioFocusListener);
            }
        }
    }

    @Override
    public void onLoadError(PlaybackConfig config, ErrorDescription error) {
        Log.e("CalvaRixUiPlatformView", "onLoadError " + error);
        Map<String, Object> map = new HashMap<>();
        map.put("embedInfo", EmbedInfoMapper.toMap(config));
        map.put("errorDescription", PlayerMaps.errorToMap(error));
        methodChannel.invokeMethod("onLoadError", map);
        // A failed load gets no onLoaded, so the pending reply is answered here instead.
        answerLoadError(error);

        if (eventSink != null) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("name", "onError");
            eventMap.put("errorDescription", PlayerMaps.errorToMap(error));
            eventSink.success(eventMap);
        }
    }

    @Override
    public void onLoaded(PlaybackConfig config) {
        Log.i("CalvaRixUiPlatformView", "onLoaded");
        methodChannel.invokeMethod("onLoaded", EmbedInfoMapper.toMap(config));
        if (pendingResult != null && player != null) {
            pendingResult.success(PlayerMaps.loadResultToMap(player.getMediaInfo()));
            pendingResult = null;
        }

        if (eventSink != null && player != null) {
            Track[] availableTracks = player.getTracks();
            Track[] selectedTracks = player.getAvailableTracks();

            Map<String, Object> map = new HashMap<>();
            map.put("name", "onTracksChanged");
            map.put("available", PlayerMaps.tracksToMaps(availableTracks));
            map.put("selected", PlayerMaps.tracksToMaps(selectedTracks));
            eventSink.success(map);
        }
    }

    @Override
    public void onLoading(PlaybackConfig config) {
        Log.i("CalvaRixUiPlatformView", "onLoading");
        methodChannel.invokeMethod("onLoading", EmbedInfoMapper.toMap(config));
    }

    @Override
    public void onMediaEnded(PlaybackConfig config) {
        Log.i("CalvaRixUiPlatformView", "onMediaEnded");
        methodChannel.invokeMethod("onMediaEnded", EmbedInfoMapper.toMap(config));

        if (eventSink != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", "onMediaEnded");
            eventSink.success(map);
        }
    }

    @Override
    public void onProgress(long positionMillis) {
        // Progress goes over the method channel, not the event sink, so it is sent even when no
        // event listener is present.
        methodChannel.invokeMethod("onProgress", positionMillis);
    }

    @Override
    public void onBufferUpdate(long bufferedPositionMillis) {
        // The buffered position also goes over the method channel, without a sink check.
        methodChannel.invokeMethod("onBufferUpdate", bufferedPositionMillis);
    }

    @Override
    public void onPlaybackSpeedChanged(float playbackSpeed) {
        if (eventSink != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", "onPlaybackSpeedChanged");
            map.put("value", playbackSpeed);
            eventSink.success(map);
        }
    }

    @Override
    public void onTracksChanged(Track[] availableTracks, Track[] selectedTracks) {
        if (eventSink != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", "onTracksChanged");
            map.put("available", PlayerMaps.tracksToMaps(availableTracks));
            map.put("selected", PlayerMaps.tracksToMaps(selectedTracks));
            eventSink.success(map);
        }
    }

    @Override
    public void onError(PlaybackConfig config, ErrorDescription error) {
        Map<String, Object> map = new HashMap<>();
        map.put("embedInfo", EmbedInfoMapper.toMap(config));
        map.put("errorDescription", PlayerMaps.errorToMap(error));
        methodChannel.invokeMethod("onError", map);
        answerLoadError(error);

        if (eventSink != null) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("name", "onError");
            eventMap.put("errorDescription", PlayerMaps.errorToMap(error));
            eventSink.success(eventMap);
        }
    }

    /**
     * A pending load call fails with the error's code, since no onLoaded follows it.
     */
    private void answerLoadError(ErrorDescription error) {
        if (pendingResult != null) {
            pendingResult.error(String.valueOf(error.code), error.message, PlayerMaps.errorToMap(error));
            pendingResult = null;
        }
    }

    /**
     * Always sends false, and only while playerFragment is set.
     */
    void notifyFullscreenState() {
        if (playerFragment != null) {
            methodChannel.invokeMethod("onFullscreenAction", false);
        }
    }

    @Override
    public boolean onFullscreenAction(boolean enterFullscreen) {
        methodChannel.invokeMethod("onFullscreenAction", enterFullscreen);
        return false;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Calls are ignored, with no reply, until onInitializationSuccess has stored a player.
        if (player == null) {
            return;
        }

        switch (call.method) {
            case "load":
                Map<String, Object> loadArgs = (Map<String, Object>) call.arguments;
                // When restore is true, no new embed info is built. Either way, the reply waits
                // for onLoaded, or an error. A load still pending is answered with null, as
                // replaced.
                boolean sameEmbedInfo = (boolean) loadArgs.get("restore");
                if (!sameEmbedInfo) {
                    Map<String, Object> embedInfoMap = (Map<String, Object>) loadArgs.get("embedInfo");
                    PlaybackConfig embedInfo
                            = new EmbedInfoBuilder(embedInfoMap).build();
                    // Extras are always replaced with an empty map before the config is loaded.
                    embedInfo.extras = new HashMap<>();
                    player.load(embedInfo);
                }
                if (pendingResult != null) {
                    pendingResult.success(null);
                }
                pendingResult = result;
                break;
            case "setPlayWhenReady":
                player.setPlaying((boolean) call.arguments);
                result.success(null);
                break;
            case "onBackPressed":
                if (playerFragment != null) {
                    playerFragment.onBackPressed();
                }
                result.success(null);
                break;
            // These two calls are answered with null and make no call on the player.
            case "packUp":
            case "stop":
                result.success(null);
                break;
            case "setAdaptive":
                player.selectTracks(
                        new Track[]{Track.ADAPTIVE});
                result.success(null);
                break;
            // Video and audio requests share selectTrackById, which matches by id regardless of
            // track type.
            case "setVideoTrack":
            case "setAudioTrack":
                // The argument must decode as an Integer.
                selectTrackById((int) call.arguments);
                result.success(null);
                break;
            case "setSubtitleLanguage":
                boolean trackSelected = selectSubtitleLanguage((String) call.arguments);
                result.success(trackSelected);
                break;
            case "seek":
                // The argument is cast to int, so it must arrive from Dart as an Integer.
                player.seekTo((int) call.arguments);
                result.success(null);
                break;
            case "setPlaybackSpeed":
                // The Dart double arrives as Double and is narrowed to float. For example, 1.5
                // becomes 1.5f.
                float playbackSpeed = (float) ((double) call.arguments);
                player.setPlaybackSpeed(playbackSpeed);
                result.success(null);
                break;
            case "getPlayWhenReady":
                boolean playWhenReady = player.isPlaying();
                result.success(playWhenReady);
                break;
            case "getDuration":
                long duration = player.getDuration();
                result.success(duration);
                break;
            case "getPlaybackProperty":
                String property = (String) call.arguments;
                // The property name is passed to getStat, and its value is returned to Dart
                // unchanged.
                Object propertyValue = player.getStat(property);
                result.success(propertyValue);
                break;
            case "getPlaybackAndBufferedPositions":
                Map<String, Object> positions = new HashMap<>();
                long playbackPosition = player.getCurrentPosition();
                long bufferedPosition = player.getBufferedPosition();
                // Negative positions are sent as 0. For example, -1 becomes 0, while 1200 passes
                // through as 1200.
                positions.put("position",
                        playbackPosition < 0 ? 0 : playbackPosition);
                positions.put("bufferedPosition",
                        bufferedPosition < 0 ? 0 : bufferedPosition);
                result.success(positions);
                break;
            default:
                // Any method name not listed above gets a not-implemented reply.
                result.notImplemented();
        }
    }

    /**
     * Holds the player it was built with. i() sets it playing and h() sets it paused, each after
     * calling super. z() and A() only call super.
     */
    private static class MediaSessionCallback extends MediaSessionCompat.Callback {
        private final CalvaRix player;

        public MediaSessionCallback(CalvaRix player) {
            this.player = player;
        }

        @Override
        public void z() {
            super.z();
        }

        @Override
        public void A() {
            super.A();
        }

        @Override
        public void i() {
            super.i();
            player.setPlaying(true);
        }

        @Override
        public void h() {
            super.h();
            player.setPlaying(false);
        }
    }
}
