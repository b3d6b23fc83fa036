/*
 * Tests the player through PlayerDelegate as a caller builds it, each test through one Playback or
 * a fresh one. Tests observe the player two ways: through the listener strings and getters, and
 * through the requests the shared backend received. Because the backend lives across tests, event
 * counts are always taken as baselines before the action and compared after. Timing checks move
 * the looper clock with advance, while waits for background work use until.
 */
package dash.player;

import static dash.player.Playback.config;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import captions.Caption;
import captions.CaptionListener;

import config.PlaybackConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import media.Track;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import services.Services;

import source.SavedState;

/**
 * One test a job of the player, through PlayerDelegate as a caller creates it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDelegateTest {

    static boolean eventSent(String text) {
        return eventCount(text) > 0;
    }

    static int eventCount(String text) {
        // Splitting with limit -1 keeps trailing empties, so the part count minus one is the
        // number of matches: "x,a,x" split on "x" gives 3 parts, hence 2. text is a regex.
        return Playback.server.received("/events").toString().split(text, -1).length - 1;
    }

    @Test
    public void playsDashVideoThroughTheLicenseServer() {
        Playback p = new Playback();
        // Baselines, since earlier tests left their events on the shared server.
        int seeksTo0 = eventCount("\"seek\",\"value\":\"0\""), seeksTo42 = eventCount("\"seek\",\"value\":\"42\"");
        p.load(config("vid-dash", "tok-dash"), "loaded");
        assertEquals("loading", p.heard.get(0));
        assertEquals(90_000, p.player.getDuration());
        assertEquals("Ocean", p.player.getMediaInfo().title);
        // Waits for the first annotations and for the 42 000 ms resume position.
        p.until(() -> !p.annotations.isEmpty() && p.player.getCurrentPosition() >= 42_000);
        assertEquals("Hello", p.annotations.get(0)[0].text);
        // One start: it seeks to the resume position, not first to 0.
        p.until(() -> eventCount("\"seek\",\"value\":\"42\"") > seeksTo42);
        // No new seek to 0 was reported.
        assertEquals(seeksTo0, eventCount("\"seek\",\"value\":\"0\""));
        long position = p.player.getCurrentPosition();
        p.advance(2000);
        assertTrue(p.player.isPlaying());
        // 2000 ms of looper time moves the playing position by exactly 2000.
        assertEquals(position + 2000, p.player.getCurrentPosition());
    }

    @Test
    public void playsHlsVideoWithMetaCaptionsAndAnnotations() {
        Playback p = new Playback().load(config("vid-hls", "tok-hls"), "loaded");
        assertEquals(60_000, p.player.getDuration());
        assertEquals("River", p.player.getMediaInfo().title);
        // The HLS media's metadata gives an English track of type 3.
        assertNotNull(p.track(3, "en"));
        p.until(() -> !p.annotations.isEmpty());
        assertEquals("Bridge", p.annotations.get(0)[0].text);
    }

    @Test
    public void playsDownloadedDashVideoWithStoredKeys() throws Exception {
        Playback p = new Playback();
        // The offline layout is downloads/<media id>/, holding the manifest and download.json.
        File dir = new File(p.activity.getFilesDir(), "downloads/vid-dash");
        dir.mkdirs();
        File manifest = new File(dir, "ocean.mpd");
        Files.copy(Paths.get("stubs/backend/data/ocean.mpd"), manifest.toPath(), REPLACE_EXISTING);
        String info = Services.get(p.activity).fetchPlaybackInfo(config("vid-dash", "tok-dash"));
        // download.json holds the fetched playback info, the manifest's path under "ext_manf", and
        // the Base64 of stored key bytes under "ext_k".
        Files.write(new File(dir, "download.json").toPath(), new JSONObject()
                .put("playbackInfo", new JSONObject(info)).put("ext_manf", manifest.getPath())
                .put("ext_k", Base64.encodeToString("key-set".getBytes(), Base64.NO_WRAP))
                .toString().getBytes());
        PlaybackConfig config = new PlaybackConfig();
        config.mediaId = "vid-dash";
        // Offline config: only the media id, no token or playback info.
        config.isOffline = true;
        int restored = eventCount("Key Restored"), loaded = eventCount("Key Loaded");
        p.load(config, "loaded").until(() -> eventCount("Key Restored") > restored);
        assertEquals(90_000, p.player.getDuration());
        assertEquals(2, p.player.getMediaInfo().mode);
        // No new "Key Loaded" event, only a "Key Restored" one, so the keys came from the stored
        // set.
        assertEquals(loaded, eventCount("Key Loaded"));
    }

    @Test
    public void errorsReachTheListenersWithTheirCodes() {
        // A fresh Playback for each case, so error holds only that case's result.
        Playback refused = new Playback().load(config("vid-refused", "tok-refused"), "loadError");
        assertEquals(2013, refused.error.code);
        assertEquals("License expired", refused.error.message);

        Playback gone = new Playback().load(config("vid-gone", "tok-gone"), "loadError");
        assertEquals(5132, gone.error.code);
        assertEquals(404, gone.error.httpStatus);

        // A wrong token surfaces as "error", not "loadError".
        Playback unknown = new Playback().load(config("vid-dash", "wrong"), "error");
        assertEquals(3101, unknown.error.code);
        assertEquals(403, unknown.error.httpStatus);
    }

    @Test
    public void controlsPlayPauseSeekSpeedVolumeAndEnd() {
        Playback p = new Playback();
        // A direct HLS player with no source yet still keeps mute state.
        BaseVideoPlayer beforeEngine = p.direct(false);
        beforeEngine.setMuted(true);
        assertTrue(beforeEngine.isMuted());
        // Muted before the load; the mute survives loading.
        p.player.setMuted(true);
        p.load(config("vid-hls", "tok-hls"), "loaded");
        assertTrue(p.player.isMuted());
        p.advance(1000).until("progress").until("buffer");
        // Buffered position reaches the full 60 000 ms duration.
        assertEquals(60_000, p.player.getBufferedPosition());
        p.player.setPlaying(false);
        long paused = p.player.getCurrentPosition();
        p.advance(1000);
        assertFalse(p.player.isPlaying());
        // Paused, a second of clock leaves the position where it was.
        assertEquals(paused, p.player.getCurrentPosition());
        p.player.seekTo(10_000);
        p.player.setPlaybackSpeed(2f);
        p.player.setPlaying(true);
        p.until("speed 2.0").advance(1000);
        // From 10 000 at 2x speed, 1000 ms of clock plays 2000: 12 000.
        assertEquals(12_000, p.player.getCurrentPosition());
        p.player.setVolume(0.5f);
        p.player.setMuted(true);
        p.player.setVolume(0.8f);
        // Changing the volume while muted does not unmute.
        assertTrue(p.player.isMuted());
        p.player.setMuted(false);
        assertFalse(p.player.isMuted());
        p.player.seekTo(58_000);
        // From 58 000 at 2x, one second covers the last 2000 ms and the media ends.
        p.advance(1000).until("ended");
        assertEquals(4, p.player.getPlaybackState());
    }

    @Test
    public void tracksQualityAndCaptionLanguage() {
        Playback p = new Playback().load(config("vid-dash", "tok-dash"), "loaded").until("tracks");
        // The DASH media offers three tracks of type 2.
        assertEquals(3, countOf(p.player.getTracks(), 2));
        Track en = selectedText(p);
        assertEquals("en", en.language);
        // The fr caption plus the first type-2 track, which has a bitrate of 500 000.
        p.player.selectTracks(new Track[] {p.track(3, "fr"), p.track(2, null)});
        p.until(() -> selectedText(p) != null && "fr".equals(selectedText(p).language));
        assertEquals(500_000, selectedVideo(p).bitrate);
        // Track.NONE clears the caption; ADAPTIVE returns video to its top 2 500 000.
        p.player.selectTracks(new Track[] {Track.NONE, Track.ADAPTIVE});
        p.until(() -> selectedText(p) == null);
        assertEquals(2_500_000, selectedVideo(p).bitrate);

        // A configured cap holds after the track list is read.
        PlaybackConfig capped = config("vid-dash", "tok-dash");
        // A 1200 kbps cap, i.e. 1 200 000 bps: the 1 000 000 track fits, and the 2 500 000 one
        // does not.
        capped.maxBitrateKbps = 1200;
        Playback c = new Playback().load(capped, "loaded").until("tracks");
        // Reading the track list must not undo the cap.
        c.player.getTracks();
        c.advance(100);
        assertEquals(1_000_000, selectedVideo(c).bitrate);
    }

    static int countOf(Track[] tracks, int type) {
        int n = 0;
        for (Track t : tracks) if (t.type == type) n++;
        return n;
    }

    static Track selected(Playback p, int type) {
        // getAvailableTracks lists the chosen tracks; the first of the type is returned.
        for (Track t : p.player.getAvailableTracks()) if (t.type == type) return t;
        return null;
    }

    static Track selectedText(Playback p) {
        return selected(p, 3);
    }

    static Track selectedVideo(Playback p) {
        return selected(p, 2);
    }

    /** Records the outcome of one caption search. */
    static class Search implements CaptionListener {
        List<? extends Caption> captions;
        CaptionError error;

        @Override public void onCaptionsLoaded(List<? extends Caption> captions) { this.captions = captions; }
        @Override public void onCaptionError(CaptionError error) { this.error = error; }
    }

    static Search search(Playback p, String text) {
        Search search = new Search();
        p.player.getCaptions(text, search);
        // Waits for either callback, success or error.
        p.until(() -> search.captions != null || search.error != null);
        return search;
    }

    @Test
    public void captionSearchFindsTheTextInTheSelectedCaptions() {
        Playback p = new Playback().load(config("vid-dash", "tok-dash"), "loaded").until("tracks");
        // The upper-case query matches "the storm", at 5000 ms.
        Search found = search(p, "STORM");
        assertEquals(1, found.captions.size());
        assertEquals("the storm", found.captions.get(0).getText());
        assertEquals(5000, found.captions.get(0).getPosition());

        Playback bad = new Playback().load(config("vid-bad-captions", "tok-bad-captions"), "loaded").until("tracks");
        // Each caption language of this media fails its own way: default, then fr, then de.
        assertEquals(CaptionListener.CaptionError.NETWORK_ERROR, search(bad, "a").error);
        bad.player.selectTracks(new Track[] {bad.track(3, "fr")});
        bad.until(() -> "fr".equals(selectedText(bad).language));
        assertEquals(CaptionListener.CaptionError.INVALID_FILE_URL, search(bad, "a").error);
        bad.player.selectTracks(new Track[] {bad.track(3, "de")});
        bad.until(() -> "de".equals(selectedText(bad).language));
        assertEquals(CaptionListener.CaptionError.UNABLE_TO_PARSE_CAPTION_FILE, search(bad, "a").error);
        bad.player.selectTracks(new Track[] {Track.NONE});
        bad.until(() -> selectedText(bad) == null);
        // With no caption selected, the search reports CAPTION_NOT_SELECTED.
        assertEquals(CaptionListener.CaptionError.CAPTION_NOT_SELECTED, search(bad, "a").error);
    }

    @Test
    public void packAndUnpackRestoreTheSavedState() {
        Playback p = new Playback().load(config("vid-dash", "tok-dash"), "loaded").until("tracks");
        p.until(() -> p.player.getCurrentPosition() >= 42_000);
        p.player.selectTracks(new Track[] {p.track(3, "fr")});
        p.player.setPlaybackSpeed(1.5f);
        p.player.setMuted(true);
        p.until("speed 1.5").advance(2000);
        SavedState state = p.player.getSavedState();
        assertEquals("fr", state.captionLanguage);
        assertEquals(1.5f, state.playbackSpeed, 0f);
        assertTrue(state.muted);
        // Saved at 42 000 or later, plus 2000 ms of advance: 45 000 or more.
        assertTrue(state.lastPosition >= 45_000);

        p.player.pack();
        assertTrue(p.player.isPacked());
        // A packed player has no saved state, so the copy taken above is the one used.
        assertNull(p.player.getSavedState());
        // Cleared so that "loaded" below is heard from the unpack.
        p.heard.clear();
        p.player.unpack(p.container, state);
        // Unpacking reloads and resumes at least at the saved position.
        p.until("loaded").until(() -> p.player.getCurrentPosition() >= state.lastPosition);
        assertEquals(1.5f, p.player.getPlaybackSpeed(), 0f);
        assertTrue(p.player.isMuted());
        p.until(() -> selectedText(p) != null);
        assertEquals("fr", selectedText(p).language);

        // A callback for a session that is no longer current is dropped.
        p.player.onPrepareError(new Object(), new media.ErrorDescription(1, "stale", -1));
        p.player.release();
        assertTrue(p.player.isReleased());
        p.advance(100);
        // The stale prepare error produced no "error" event.
        assertFalse(p.heard.contains("error"));
    }

    @Test
    public void resumeAsksTheSessionListenerAtTheServerPosition() throws Exception {
        Playback p = new Playback();
        PlaybackConfig config = config("vid-dash", "tok-dash");
        BaseVideoPlayer direct = p.direct(true);
        int[] asked = {0};
        // Records the position the player asks about.
        direct.setSessionListener(position -> asked[0] = position);
        // The fetched info is handed over directly, without the delegate.
        direct.prepare(Playback.params(config, Services.get(p.activity).fetchPlaybackInfo(config)));
        p.until("loaded").until(() -> asked[0] != 0);
        // The backend's resume position is 42 000 ms, and the player waits without playing.
        assertEquals(42_000, asked[0]);
        assertFalse(direct.isPlaying());
        // Stopped and not released, the player saves no position of the source it left.
        direct.stop();
        p.advance(6000);
    }

    @Test
    public void reportsStatsEventsAndPlayedSeconds() {
        // Baselines for the tag and license-time events on the shared server.
        int tags = eventCount("sports,hd"), times = eventCount("licenseTime");
        Playback p = new Playback().load(config("vid-dash", "tok-dash"), "loaded");
        p.until(() -> eventCount("sports,hd") > tags && eventCount("licenseTime") > times);
        int stats = Playback.server.received("/stats").size();
        // 15 s of clock triggers another stats post.
        p.advance(15_000);
        p.until(() -> Playback.server.received("/stats").size() > stats);
        // At least 14 played and covered after 15 s of clock.
        assertTrue((Long) p.player.getStat("totalPlayed") >= 14);
        assertTrue((Long) p.player.getStat("totalCovered") >= 14);
        int stops = eventCount("\"stop\"");
        p.player.stop();
        // stop sends a "stop" event and one more stats post.
        p.until(() -> eventCount("\"stop\"") > stops && Playback.server.received("/stats").size() > stats + 1);
    }

    @Test
    public void watermarkShowsAfterFiveSecondsUnlessALoadComesFirst() {
        Playback shown = new Playback();
        // With nothing loaded, after 5 s a second child, the watermark, is added to the container.
        shown.advance(5000);
        TextView watermark = (TextView) shown.container.getChildAt(1);
        assertEquals("CalvaRix", watermark.getText().toString());
        // Packed, a load leaves the player as it is but still takes the watermark away.
        shown.player.pack();
        shown.player.load(config("vid-hls", "tok-hls"));
        // Only the surface is left.
        assertEquals(1, shown.container.getChildCount());

        Playback loaded = new Playback();
        loaded.player.load(config("vid-hls", "tok-hls"));
        loaded.advance(5000);
        // A load within the first 5 s stops the watermark from showing.
        assertEquals(1, loaded.container.getChildCount());
    }

    @Test
    public void enabledDebuggingBridgeStopsPlaybackWith1202() {
        Playback p = new Playback();
        // Turns on the debugging bridge setting before loading.
        Settings.Global.putInt(p.activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        p.load(config("vid-hls", "tok-hls"), "error");
        assertEquals(1202, p.error.code);
        // The failed player settles at playback state 1.
        p.until(() -> p.player.getPlaybackState() == 1);
    }
}
