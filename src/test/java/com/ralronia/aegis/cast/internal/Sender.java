/*
 * Plays the sender side for cast tests. playbackInfo fetches a media's JSON through Services,
 * starting a backend only when no URL is set yet. load starts a session on the shared CastContext
 * and loads a MediaInfo built from that JSON. openScreen builds the activity afterwards, so the
 * screen finds the session and its media already on the shared context; call them in that order.
 * until drives the main looper the same way the other test helpers do.
 */
package com.ralronia.aegis.cast.internal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;

import config.PlaybackConfig;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import services.Services;

/**
 * Test and example helper: a sender app that fetches a media's playback info from the loopback
 * backend, loads it on a cast receiver with the info as the custom data "meta", and opens the cast
 * screen as the Cast framework does.
 */
public final class Sender {

    /** The playback info of a media of the backend (the server starts on first use). */
    public static JSONObject playbackInfo(String mediaId, String token) throws Exception {
        // The system property doubles as the started flag, so a backend started by another helper
        // is reused.
        if (System.getProperty("dash.player.backend") == null) {
            System.setProperty("dash.player.backend", BackendServer.start(0).baseUrl());
        }
        PlaybackConfig config = new PlaybackConfig();
        config.mediaId = mediaId;
        config.mediaToken = token;
        // fetchPlaybackInfo returns the info as text, which is parsed here; its failures propagate
        // to the test.
        return new JSONObject(Services.get(RuntimeEnvironment.getApplication()).fetchPlaybackInfo(config));
    }

    /** Connects to the receiver and loads the media of the playback info on it. */
    public static CastSession load(JSONObject meta) throws Exception {
        // Every call starts a new session on the shared context, always on a device named "Living
        // Room TV".
        CastSession session = CastContext.getSharedInstance(RuntimeEnvironment.getApplication())
                .getSessionManager().startSession(new CastDevice("Living Room TV"));
        // Title and description become cast metadata; duration is taken as seconds and sent in ms,
        // 90 becoming 90 000. The whole info string goes in the custom data as "meta".
        session.getRemoteMediaClient().load(new MediaInfo(
                Map.of("com.google.android.gms.cast.metadata.TITLE", meta.getString("title"),
                        "com.google.android.gms.cast.metadata.SUBTITLE", meta.getString("description")),
                meta.getLong("duration") * 1000, new JSONObject().put("meta", meta.toString())));
        return session;
    }

    public static CustomExpandedControlsActivity openScreen() {
        // setup() runs create, start and resume, so the screen reads the session as it would when
        // opened.
        return Robolectric.buildActivity(CustomExpandedControlsActivity.class).setup().get();
    }

    /** Runs the main looper, letting background loads finish, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // A fifteen-second wall-clock budget for work done on real threads.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
