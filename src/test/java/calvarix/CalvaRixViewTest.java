/*
 * Drives the Flutter platform view end to end through the Dart test helper. Each test creates
 * views by id, sends method calls, advances the clock, and asserts on the replies and on the
 * events sent back to Dart. Dart.playing starts from a view already playing the given media, while
 * new Dart(...) followed by view() and load() builds the state step by step. The tracks helper
 * reads the last onTracksChanged event, so assertions on it follow that event rather than the
 * player directly.
 */
package calvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.ViewGroup;

import com.ralronia.aegis.player.CalvaRix;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * One test a job of the Flutter view, through the plugin in the engine with Dart's calls, then
 * the branches.
 */
@RunWith(RobolectricTestRunner.class)
public class CalvaRixViewTest {

    /** A value of each track of the type in a list ("available" or "selected") of the last onTracksChanged. */
    static List<Object> tracks(Dart dart, String list, int type, String key) {
        // The "type" value must be a boxed Integer, because equals compares it against an Integer;
        // a Long of the same value would not match.
        return ((List<Map<String, Object>>) dart.event("onTracksChanged").get(list)).stream()
                .filter(t -> t.get("type").equals(type)).map(t -> t.get(key)).collect(Collectors.toList());
    }

    @Test
    public void createsOneViewPerIdWithItsParams() {
        Dart dart = new Dart(true);
        // Only view 0 passes showControls and an aspect ratio. View 1 gets no params, so its
        // controls stay hidden.
        CalvaRixUiPlatformView shown = dart.view(0, Map.of("showControls", true, "aspectRatio", 2.0), true);
        CalvaRixUiPlatformView hidden = dart.view(1, null, true);
        // The created callback carries the view id, once per view and in creation order.
        assertEquals(List.of(0, 1), dart.calls.stream().filter(c -> c.method.equals("onPlatformPlayerCreated"))
                .map(c -> c.arguments).collect(Collectors.toList()));
        assertEquals(View.VISIBLE, shown.controlView.getVisibility());
        assertEquals(View.GONE, hidden.controlView.getVisibility());
        View frame = shown.playerFragment.Y1();
        // A width of 400 at aspect ratio 2.0 gives a height of 400 / 2 = 200; the unspecified
        // height spec is overridden.
        frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(200, frame.getMeasuredHeight());
    }

    @Test
    public void loadsTheEmbedInfoAndAnswersWithTheLoadResult() {
        Dart dart = new Dart(true);
        dart.view(0, null, true);
        Map<String, Object> result = (Map<String, Object>) dart.load(0, "vid-dash", "tok-dash").await();
        assertEquals("Ocean", result.get("title"));
        assertEquals(90_000, result.get("duration"));
        // Both loading events carry the token that was passed to load.
        assertEquals("tok-dash", ((Map<String, Object>) dart.last("onLoading")).get("mediaToken"));
        assertEquals("tok-dash", ((Map<String, Object>) dart.last("onLoaded")).get("mediaToken"));
        assertEquals(3, tracks(dart, "available", 2, "id").size());

        // A restoring load sent right after a normal one starts no second load: a second later
        // there is still only one onLoading and no answer.
        Dart.Reply reply = dart.send(0, "load", Map.of("restore", true));
        dart.advance(1000);
        assertEquals(1, dart.count("onLoading"));
        assertFalse(reply.answered);
    }

    @Test
    public void setsAndReportsPlayWhenReady() {
        Dart dart = Dart.playing("vid-dash", "tok-dash", 42_000);
        assertEquals(true, dart.call("getPlayWhenReady", null));
        dart.call("setPlayWhenReady", false);
        // The state event arrives asynchronously, so the test waits for it before reading it.
        dart.until(() -> dart.event("onPlayerStateChanged").get("playWhenReady").equals(false));
        // Pausing keeps the player ready; it does not change the playback state.
        assertEquals("ready", dart.event("onPlayerStateChanged").get("playbackState"));
        assertEquals(false, dart.call("getPlayWhenReady", null));
    }

    @Test
    public void seeksAndReportsPositions() {
        Dart dart = Dart.playing("vid-dash", "tok-dash", 42_000);
        assertEquals(90_000L, dart.call("getDuration", null));
        dart.call("seek", 30_000);
        Map<String, Object> positions = (Map<String, Object>) dart.call("getPlaybackAndBufferedPositions", null);
        assertTrue((long) positions.get("position") >= 30_000);
        // The whole 90-second media is buffered, so the buffered position equals the duration.
        assertEquals(90_000L, positions.get("bufferedPosition"));
        dart.advance(2000);
        // Two seconds of clock after seeking to 30000 must add at least one second of progress,
        // which leaves slack for timing.
        assertTrue((long) dart.last("onProgress") >= 31_000);
        assertEquals(90_000L, dart.last("onBufferUpdate"));
    }

    @Test
    public void setsThePlaybackSpeed() {
        Dart dart = Dart.playing("vid-dash", "tok-dash", 42_000);
        dart.call("setPlaybackSpeed", 1.5);
        dart.until(() -> dart.event("onPlaybackSpeedChanged") != null);
        // The speed is sent as the double 1.5 but reported back as the float 1.5f.
        assertEquals(1.5f, dart.event("onPlaybackSpeedChanged").get("value"));
    }

    @Test
    public void selectsTracksAndSubtitleLanguages() {
        Dart dart = Dart.playing("vid-dash", "tok-dash", 42_000);
        List<Object> videos = tracks(dart, "available", 2, "id");
        // The first available type-2 track is the one taken as the lowest.
        Object lowest = videos.get(0);
        dart.call("setVideoTrack", lowest);
        dart.until(() -> tracks(dart, "selected", 2, "id").equals(List.of(lowest)));
        dart.call("setAdaptive", null);
        // After returning to adaptive selection, the test waits until the pinned track is no
        // longer among the selected ones.
        dart.until(() -> !tracks(dart, "selected", 2, "id").contains(lowest));

        assertEquals(true, dart.call("setSubtitleLanguage", "fr"));
        dart.until(() -> tracks(dart, "selected", 3, "language").equals(List.of("fr")));
        // A language absent from the tracks is refused with false, while null clears the subtitle
        // selection and is accepted.
        assertEquals(false, dart.call("setSubtitleLanguage", "de"));
        assertEquals(true, dart.call("setSubtitleLanguage", null));
        dart.until(() -> tracks(dart, "selected", 3, "language").isEmpty());
    }

    @Test
    public void readsPlaybackProperties() {
        Dart dart = Dart.playing("vid-dash", "tok-dash", 42_000);
        dart.advance(3000);
        // After three seconds of play, the totalPlayed property is positive.
        assertTrue((long) dart.call("getPlaybackProperty", "totalPlayed") > 0);
    }

    @Test
    public void reportsErrors() {
        Dart refused = new Dart(true);
        refused.view(0, null, true);
        Dart.Reply refusedLoad = refused.load(0, "vid-refused", "tok-refused");
        refusedLoad.await();
        // The reply's error code is the text "2013", while the event carries the number 2013.
        assertEquals("2013", refusedLoad.errorCode);
        Map<String, Object> error = (Map<String, Object>) ((Map<String, Object>) refused.last("onLoadError")).get("errorDescription");
        assertEquals(2013, error.get("code"));
        // The same description reaches both onLoadError and the general onError event.
        assertEquals(error, refused.event("onError").get("errorDescription"));

        Dart unknown = new Dart(true);
        unknown.view(0, null, true);
        // A wrong token for known media fails with 3101.
        Dart.Reply unknownLoad = unknown.load(0, "vid-dash", "wrong");
        unknownLoad.await();
        assertEquals("3101", unknownLoad.errorCode);
        assertEquals(3101, ((Map<String, Object>) unknown.event("onError").get("errorDescription")).get("code"));

        Dart plain = new Dart(false);
        plain.view(0, null, true);
        // new Dart(false) hosts the view in an activity that, per the message, is not a
        // FlutterFragmentActivity. The failure therefore arrives as onPlatformException with code
        // -101, and no player is created.
        error = (Map<String, Object>) ((Map<String, Object>) plain.last("onPlatformException")).get("errorDescription");
        assertEquals(-101, error.get("code"));
        assertEquals("Activity is not a subclass of FlutterFragmentActivity, try extending from FlutterFragmentActivity instead",
                error.get("message"));
        assertEquals(0, plain.count("onPlatformPlayerCreated"));
    }

    @Test
    public void tellsTheMediaEnd() {
        Dart dart = Dart.playing("vid-dash", "tok-dash", 42_000);
        // Seeking to 89000 of 90000 leaves one second, so stepping the clock 500 ms at a time soon
        // reaches the end.
        dart.call("seek", 89_000);
        dart.until(() -> dart.advance(500).last("onMediaEnded") != null);
        assertNotNull(dart.event("onMediaEnded"));
        assertEquals("ended", dart.event("onPlayerStateChanged").get("playbackState"));
    }

    @Test
    public void withHiddenControlsFollowsTheMediaSessionAndAudioFocus() {
        Dart dart = Dart.playing("vid-dash", "tok-dash", 42_000);
        MediaControllerCompat.TransportControls controls = MediaControllerCompat.getMediaController(dart.activity).getTransportControls();
        // The media session's transport controls act on the player even with the controls hidden.
        controls.pause();
        assertEquals(false, dart.call("getPlayWhenReady", null));
        controls.play();
        assertEquals(true, dart.call("getPlayWhenReady", null));

        ShadowAudioManager audio = shadowOf((AudioManager) dart.activity.getSystemService(Context.AUDIO_SERVICE));
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(false, dart.call("getPlayWhenReady", null));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(true, dart.call("getPlayWhenReady", null));
        // Audio focus is kept while playback can resume. It is abandoned only at the end, with the
        // same listener that was requested.
        assertNull(audio.getLastAbandonedAudioFocusListener());
        dart.call("seek", 89_500);
        dart.until(() -> dart.advance(500).last("onMediaEnded") != null);
        assertEquals(focus, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void passesFullscreenPictureInPictureAndBack() {
        Dart dart = new Dart(true);
        CalvaRixUiPlatformView view = dart.view(0, Map.of("showControls", true), true);
        // Creating the view with controls already reports fullscreen false; that is the first of
        // the three calls counted below.
        assertEquals(false, dart.last("onFullscreenAction"));
        view.controlView.findViewById(ui.R.id.fullscreen_button).performClick();
        dart.idle();
        assertEquals(true, dart.last("onFullscreenAction"));
        // Dart's onBackPressed call reaches the fragment, and the controls drop fullscreen,
        // sending false.
        dart.call("onBackPressed", null);
        assertEquals(false, dart.last("onFullscreenAction"));
        assertEquals(3, dart.count("onFullscreenAction"));

        // A picture-in-picture change on the activity is forwarded to Dart once the queue drains.
        dart.activity.onPictureInPictureModeChanged(true, new Configuration());
        dart.idle();
        assertEquals(true, dart.last("onPictureInPictureModeChanged"));
    }

    @Test
    public void disposeStopsThatViewsPlayerAndRemovesItsFragment() {
        Dart dart = new Dart(true);
        CalvaRixUiPlatformView first = dart.view(0, null, true);
        CalvaRixUiPlatformView second = dart.view(1, null, true);
        dart.load(0, "vid-dash", "tok-dash").await();
        dart.load(1, "vid-hls", "tok-hls").await();
        MediaControllerCompat.TransportControls controls = MediaControllerCompat.getMediaController(dart.activity).getTransportControls();
        ViewGroup firstFrame = dart.activity.findViewById(first.containerId);
        ViewGroup secondFrame = dart.activity.findViewById(second.containerId);
        AudioManager audio = (AudioManager) dart.activity.getSystemService(Context.AUDIO_SERVICE);
        // Creating view 2 with false as its last argument and disposing it at once must leave the
        // other two views untouched.
        dart.view(2, null, false);
        dart.engine.disposePlatformView(2);

        dart.engine.disposePlatformView(1);
        // Disposing view 1 clears its fragment and empties its frame, while view 0 keeps its
        // child.
        assertNull(second.playerFragment);
        assertEquals(0, secondFrame.getChildCount());
        assertEquals(1, firstFrame.getChildCount());
        // The disposed player gave up audio focus, and view 0 keeps playing, since its position
        // still grows three seconds later.
        Object secondFocus = shadowOf(audio).getLastAbandonedAudioFocusListener();
        assertNotNull(secondFocus);
        long position = (long) ((Map<String, Object>) dart.call("getPlaybackAndBufferedPositions", null)).get("position");
        dart.advance(3000);
        assertTrue((long) ((Map<String, Object>) dart.call("getPlaybackAndBufferedPositions", null)).get("position") > position);

        dart.engine.disposePlatformView(0);
        assertNull(first.playerFragment);
        assertEquals(0, firstFrame.getChildCount());
        // Disposing the last view abandons another focus listener. Afterwards, neither media
        // session play nor picture-in-picture produces any event.
        assertNotEquals(secondFocus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        int progress = dart.count("onProgress");
        controls.play();
        dart.activity.onPictureInPictureModeChanged(true, new Configuration());
        dart.advance(3000);
        assertEquals(progress, dart.count("onProgress"));
        assertEquals(0, dart.count("onPictureInPictureModeChanged"));
    }

    @Test
    public void ignoresEarlyCallsAndAnswersUnknownOnes() {
        Dart dart = new Dart(true);
        dart.view(0, null, false);
        Dart.Reply early = dart.send(0, "getDuration", null);
        dart.advance(100);
        // A call made before that view's player is ready gets no answer, even after the clock
        // moves.
        assertFalse(early.answered);

        CalvaRixUiPlatformView view = dart.view(1, Map.of("showControls", true), true);
        // A method the view does not know is answered as not implemented.
        assertTrue(dart.send(1, "rewind", null).notImplemented);

        // Negative positions from a player go to Dart as 0.
        CalvaRix negative = (CalvaRix) Proxy.newProxyInstance(CalvaRix.class.getClassLoader(),
                new Class<?>[]{CalvaRix.class}, (proxy, method, args) -> method.getName().endsWith("Position") ? -1L : null);
        // The proxy answers -1 for any method whose name ends in "Position" and null otherwise;
        // handing it over as the player makes view 1's calls reach it.
        view.onInitializationSuccess(view.playerFragment, negative, true);
        Map<String, Object> positions = (Map<String, Object>) dart.send(1, "getPlaybackAndBufferedPositions", null).await();
        assertEquals(0L, positions.get("position"));
        assertEquals(0L, positions.get("bufferedPosition"));
    }
}
