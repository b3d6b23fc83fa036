package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import backend.BackendServer;

import calvarix.CalvaRixPlugin;

import channel.BinaryMessenger;
import channel.MethodChannel;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Flutter view as a host runs it, with Dart played by hand on the engine's other end: view 0
 * of the plugin plays a video of the loopback backend. Every reply, call and event that Dart gets
 * is printed. Run it with: mvn -B -q test -Dtest=Example#flutterView
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void flutterView() {
        BackendServer backend = BackendServer.start(0);
        System.setProperty("dash.player.backend", backend.baseUrl());

        // The host: a FlutterFragmentActivity, whose engine gets the plugin.
        FlutterFragmentActivity activity = Robolectric.buildActivity(FlutterFragmentActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        engine.getPlugins().add(new CalvaRixPlugin());

        // Dart creates view 0; the host puts it in the activity. Dart listens on its channels.
        PlatformView view = engine.createPlatformView(0, CalvaRixPlugin.VIEW_TYPE,
                Map.of("showControls", false, "aspectRatio", 16 / 9.0));
        BinaryMessenger dart = engine.getDartSide();
        MethodChannel player = new MethodChannel(dart, "com.ralronia.flutter.calvarix_0");
        player.setMethodCallHandler((call, result) -> System.out.println("call   " + call.method + " " + call.arguments));
        dart.setMessageHandler("com.ralronia.flutter.calvarix.events_0", (event, reply) -> System.out.println("event  " + event));
        new MethodChannel(dart, "com.ralronia.flutter.calvarix.events_0").invokeMethod("listen", null);
        activity.setContentView(view.getView());
        play(100);

        String playbackInfo = Base64.encodeToString("{\"mediaId\":\"vid-dash\"}".getBytes(), Base64.NO_WRAP);
        send(player, "load", Map.of("restore", false,
                "embedInfo", Map.of("playbackInfo", playbackInfo, "mediaToken", "tok-dash")));
        play(3000);
        player.invokeMethod("setPlayWhenReady", false);
        send(player, "getPlayWhenReady", null);
        player.invokeMethod("setPlayWhenReady", true);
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
        boolean[] answered = {false};
        channel.invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("reply  " + method + " -> " + result);
                answered[0] = true;
            }

            @Override
            public void notImplemented() {
                System.out.println("reply  " + method + " not implemented");
                answered[0] = true;
            }
        });
        for (int i = 0; i < 1000 && !answered[0]; i++) {
            play(10);
        }
    }

    /** Lets the clock run on while the player's threads and the backend work. */
    static void play(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
