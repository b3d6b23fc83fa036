/*
 * Runs the Flutter plugin and the cast screen as their hosts do and prints what they show, against
 * a BackendServer started in the test. flutterView adds CalvaRixPlugin to a
 * FlutterFragmentActivity's engine and creates platform view 0. It then plays the Dart side by
 * hand over the view's method and event channels, stepping the clock with play while send waits
 * for each reply. castScreen loads media through Sender, opens the expanded controls screen, and
 * prints its visible controls and what the speed and chapter dialogs send to the receiver.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;

import backend.BackendServer;

import calvarix.CalvaRixPlugin;

import com.google.android.gms.cast.framework.CastSession;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;
import com.ralronia.aegis.cast.internal.Sender;

import databinding.ExpandedControlsBinding;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the project's parts as their hosts do and prints what they show; the backend stand-in
 * serves the video. Run one with {@code mvn -B -q test -Dtest=Example#flutterView} (view 0 of the
 * Flutter plugin plays a video, with Dart played by hand on the engine's other end: every reply,
 * call and event that Dart gets is printed) or {@code mvn -B -q test -Dtest=Example#castScreen}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void flutterView() {
        BackendServer backend = BackendServer.start(0);
        // Set before the plugin is added, so the backend URL is in place before any player exists.
        System.setProperty("dash.player.backend", backend.baseUrl());

        // The host: a FlutterFragmentActivity, whose engine gets the plugin.
        FlutterFragmentActivity activity = Robolectric.buildActivity(FlutterFragmentActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        engine.getPlugins().add(new CalvaRixPlugin());

        // Dart creates view 0; the host puts it in the activity. Dart listens on its channels.
        PlatformView view = engine.createPlatformView(0, CalvaRixPlugin.VIEW_TYPE,
                Map.of("showControls", false, "aspectRatio", 16 / 9.0));
        BinaryMessenger dart = engine.getDartSide();
        // Channel names end in _0, the id of the view created above.
        MethodChannel player = new MethodChannel(dart, "com.ralronia.flutter.calvarix_0");
        // Calls that the player makes toward Dart are printed and never answered.
        player.setMethodCallHandler((call, result) -> System.out.println("call   " + call.method + " " + call.arguments));
        dart.setMessageHandler("com.ralronia.flutter.calvarix.events_0", (event, reply) -> System.out.println("event  " + event));
        // Sending listen starts an event channel's stream; without it, no events reach the handler
        // above.
        new MethodChannel(dart, "com.ralronia.flutter.calvarix.events_0").invokeMethod("listen", null);
        activity.setContentView(view.getView());
        play(100);

        // playbackInfo is the Base64 encoding of a small JSON object naming vid-dash; NO_WRAP
        // keeps it free of line breaks.
        String playbackInfo = Base64.encodeToString("{\"mediaId\":\"vid-dash\"}".getBytes(), Base64.NO_WRAP);
        send(player, "load", Map.of("restore", false,
                "embedInfo", Map.of("playbackInfo", playbackInfo, "mediaToken", "tok-dash")));
        // Three seconds of clock let the load finish before the calls below.
        play(3000);
        // Each send waits for its reply before returning, so the printed replies follow the order
        // in which the calls were sent.
        send(player, "setPlayWhenReady", false);
        send(player, "getPlayWhenReady", null);
        send(player, "setPlayWhenReady", true);
        send(player, "seek", 60_000);
        send(player, "setPlaybackSpeed", 1.5);
        send(player, "setSubtitleLanguage", "fr");
        send(player, "setVideoTrack", 0);
        play(2000);
        send(player, "getPlaybackAndBufferedPositions", null);
        send(player, "getDuration", null);
    }

    /** Sends as Dart does and waits for the reply. */
    static void send(MethodChannel channel, String method, Object arguments) {
        System.out.println("send   " + method + " " + arguments);
        // An array, so that the anonymous Result can set the flag; any of the three callbacks
        // counts as an answer.
        boolean[] answered = {false};
        channel.invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("reply  " + method + " -> " + result);
                answered[0] = true;
            }

            @Override
            public void error(String code, String message, Object details) {
                System.out.println("reply  " + method + " failed " + code + " " + message);
                answered[0] = true;
            }

            @Override
            public void notImplemented() {
                System.out.println("reply  " + method + " not implemented");
                answered[0] = true;
            }
        });
        // Waits at most 1000 steps of 10 ms, ten seconds of clock. If no reply comes, the method
        // returns without failing.
        for (int i = 0; i < 1000 && !answered[0]; i++) {
            play(10);
        }
    }

    /** Lets the clock run on while the player's threads and the backend work. */
    static void play(long millis) {
        // Steps of 10 ms: play(3000) idles the main looper 300 times.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // Idling the looper only advances the main thread's clock, so the short real sleep
                // gives the player's own threads and the backend time to run.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A sender loads the backend's "Ocean" video on a receiver; the Cast framework opens the cast
     * screen; a pick in the speed dialog and in the chapter dialog reach the receiver.
     */
    @Test
    public void castScreen() throws Exception {
        // Sender.load returns the session whose remote media client is read after each pick.
        CastSession session = Sender.load(Sender.playbackInfo("vid-dash", "tok-dash"));
        CustomExpandedControlsActivity screen = Sender.openScreen();
        ExpandedControlsBinding b = screen.getBinding();
        System.out.println("title: " + b.tvTitle.getText() + " | subtitle: " + b.tvSubtitle.getText()
                + " | " + b.tvDeviceName.getText());
        // A LinkedHashMap keeps insertion order, so the visible list prints in the order in which
        // the controls are added.
        Map<String, View> controls = new LinkedHashMap<>();
        controls.put("timer", b.timerView);
        controls.put("rewind", b.btnRewind);
        controls.put("play/pause", b.btnPlayback);
        controls.put("forward", b.btnForward);
        controls.put("mute", b.btnMute);
        controls.put("volume", b.btnVolume);
        controls.put("chapters", b.btnChapters);
        controls.put("search", b.btnSearch);
        controls.put("speed", b.tvSpeed);
        List<String> visible = new ArrayList<>();
        controls.forEach((name, view) -> {
            if (view.getVisibility() == View.VISIBLE) visible.add(name);
        });
        System.out.println("visible controls: " + visible);
        System.out.println("speed label: " + b.tvSpeed.getText());

        b.tvSpeed.performClick();
        ShadowAlertDialog speeds = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("speed dialog: " + Arrays.toString(speeds.getItems()) + ", picks 1.5");
        // Index 2 is the third entry in the dialog; the printout names it as the 1.5 pick.
        speeds.clickOnItem(2);
        System.out.println("speed label: " + b.tvSpeed.getText() + ", receiver rate: "
                + session.getRemoteMediaClient().getPlaybackRate());

        b.btnChapters.performClick();
        ShadowAlertDialog chapters = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("chapter dialog: " + Arrays.toString(chapters.getItems()) + ", picks the second");
        // Index 1 picks the second chapter; the receiver's approximate position is printed after
        // it.
        chapters.clickOnItem(1);
        System.out.println("receiver position: " + session.getRemoteMediaClient().getApproximateStreamPosition()
                + " ms");
    }
}
