/*
 * Drives the CalvaRix plugin from the Dart side of a Robolectric Flutter engine. The constructor
 * starts one shared backend and adds the plugin. view creates a platform view and hooks recorders
 * onto its method and event channels. send, call and load invoke methods on a view's channel and
 * hand back a Reply. Each send and view drains the main looper, so handlers posted there have run
 * before the test reads calls, events or the reply. until and Reply.await keep polling the looper
 * with short sleeps, so work finishing on background threads can post its results back.
 */
package calvarix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import backend.BackendServer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helper: plays Dart against the plugin in an activity's Flutter engine, on the loopback
 * backend, and records the calls and events that the views send.
 */
class Dart {

    /**
     * Static so every Dart in the test run reuses one backend; the system property set beside it
     * carries its base URL.
     */
    static BackendServer server;

    final Activity activity;
    final FlutterEngine engine;
    /**
     * Copy-on-write because channel handlers append while the test thread iterates in last, count,
     * event and until.
     */
    final List<MethodCall> calls = new CopyOnWriteArrayList<>();
    final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    /** In a FlutterFragmentActivity, or in a plain Activity with an engine attached to it. */
    Dart(boolean fragmentActivity) {
        // Only the first instance starts the server, and it publishes the URL before any plugin is
        // added.
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("dash.player.backend", server.baseUrl());
        }
        // A FlutterFragmentActivity brings its own engine; a plain Activity gets a fresh engine
        // attached by hand.
        if (fragmentActivity) {
            activity = Robolectric.buildActivity(FlutterFragmentActivity.class).setup().get();
            engine = ((FlutterFragmentActivity) activity).getFlutterEngine();
        } else {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            engine = new FlutterEngine();
            engine.attachToActivity(activity);
        }
        // The plugin is added last, so it registers with an engine that already has its activity.
        engine.getPlugins().add(new CalvaRixPlugin());
    }

    /** Creates the view and listens on its channels; a shown view is put in the activity. */
    CalvaRixUiPlatformView view(int id, Map<String, Object> params, boolean show) {
        // The id chosen here must match the suffix of both channel names below, since the view
        // talks on channels named after its id.
        CalvaRixUiPlatformView view = (CalvaRixUiPlatformView) engine.createPlatformView(id, CalvaRixPlugin.VIEW_TYPE, params);
        // Records every call the view makes to Dart; the result is never completed, so the view
        // gets no answer.
        new MethodChannel(engine.getDartSide(), "com.ralronia.flutter.calvarix_" + id)
                .setMethodCallHandler((call, result) -> calls.add(call));
        String eventChannelName = "com.ralronia.flutter.calvarix.events_" + id;
        // Each event payload is cast to a map, and event() later reads its "name" key.
        engine.getDartSide().setMessageHandler(eventChannelName, (event, reply) -> events.add((Map<String, Object>) event));
        // Sends the "listen" that an EventChannel sends, after the handler above is in place, so
        // any event sent in response is caught.
        new MethodChannel(engine.getDartSide(), eventChannelName).invokeMethod("listen", null);
        // A view that is not shown is created but never attached to the window.
        if (show) {
            activity.addContentView(view.getView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Drains the posted setup work so the view is ready when returned.
        idle();
        return view;
    }

    /** View 0 with hidden controls, shown, with the video loaded and playing from where it resumes. */
    static Dart playing(String mediaId, String mediaToken, long resumeAt) {
        Dart dart = new Dart(true);
        dart.view(0, null, true);
        dart.load(0, mediaId, mediaToken).await();
        // Polls view 0 until the reported position reaches resumeAt; with resumeAt 42_000 it
        // returns once position is at least 42 000. The value must be a Long for the cast to
        // succeed.
        return dart.until(() -> (long) ((Map<String, Object>) dart.call("getPlaybackAndBufferedPositions", null)).get("position") >= resumeAt);
    }

    Reply load(int view, String mediaId, String mediaToken) {
        // The playback info is the Base64, unwrapped, of a JSON object holding only the media id;
        // the id is spliced in as-is, so it must not contain a quote.
        String playbackInfo = Base64.encodeToString(("{\"mediaId\":\"" + mediaId + "\"}").getBytes(), Base64.NO_WRAP);
        // restore is false, so the view loads from the embed info rather than restoring.
        return send(view, "load", Map.of("restore", false,
                "embedInfo", Map.of("playbackInfo", playbackInfo, "mediaToken", mediaToken)));
    }

    Reply send(int view, String method, Object arguments) {
        Reply reply = new Reply();
        // The Reply is the result callback; idle() runs any answer that was posted to the main
        // looper.
        new MethodChannel(engine.getDartSide(), "com.ralronia.flutter.calvarix_" + view).invokeMethod(method, arguments, reply);
        idle();
        return reply;
    }

    /** Sends to view 0 and waits for the answer. */
    Object call(String method, Object arguments) {
        return send(0, method, arguments).await();
    }

    /** The arguments of the last call of that method, or null. */
    Object last(String method) {
        // Walks backwards so the newest matching call wins.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).method.equals(method)) return calls.get(i).arguments;
        }
        return null;
    }

    int count(String method) {
        return (int) calls.stream().filter(c -> c.method.equals(method)).count();
    }

    /** The last event of that name, or null. */
    Map<String, Object> event(String name) {
        for (int i = events.size() - 1; i >= 0; i--) {
            // Every recorded event needs a "name" entry, or equals is called on null and throws.
            if (events.get(i).get("name").equals(name)) return events.get(i);
        }
        return null;
    }

    void idle() {
        // Runs only tasks already due on the paused main looper; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on, running what falls due. */
    Dart advance(long millis) {
        // idleFor moves the Robolectric clock and runs delayed tasks in order as they fall due;
        // advance(2000) runs everything scheduled within the next two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return this;
    }

    /** Runs the main looper, letting background loads finish, until the condition holds. */
    Dart until(BooleanSupplier condition) {
        // Fifteen seconds of wall-clock time, not looper time, because the awaited work may be on
        // real threads.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            idle();
            // The failure message lists how many calls arrived and every event, to show how far
            // things got.
            if (System.currentTimeMillis() > end) fail("timed out; heard " + calls.size() + " calls, events " + events);
            try {
                // A short real sleep gives background threads time to post before the next idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return this;
    }

    /** The answer to one call, as Dart gets it. */
    class Reply implements MethodChannel.Result {
        /**
         * All three outcomes set answered, so await ends on success, error or notImplemented
         * alike.
         */
        boolean answered, notImplemented;
        Object value;
        String errorCode;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            answered = true;
        }

        @Override
        public void notImplemented() {
            // Marks both flags; value stays null.
            notImplemented = answered = true;
        }

        Object await() {
            // Returns value even after an error, where it stays null, so callers must check
            // errorCode or notImplemented themselves.
            until(() -> answered);
            return value;
        }
    }
}
