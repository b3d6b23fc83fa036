/*
 * Checks, with Robolectric, how the player maps failures to error codes and how it chooses the
 * start position, caption language and bitrate. It also checks how played seconds are counted and
 * that the player refuses work once packed or released. The license and media tests build errors
 * by hand and pass them to createPlaybackError on a DASH or HLS player from Playback.direct. The
 * load tests prepare or load media through a Playback and wait on its recorded events.
 */
package dash.player;

import static dash.player.Playback.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import config.PlaybackConfig;

import java.io.IOException;
import java.util.HashMap;

import media.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prefs.PlayerPreferences;

import store.SessionStore;

/**
 * The rules the player's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * Builds an e1.k_2 for the URI through its nested b_2 builder; only the URI is set.
     */
    private static e1.k_2 spec(String uri) {
        return new e1.k_2.b_2().i(Uri.parse(uri)).a();
    }

    /** The code DashPlayer gives a license request that failed with this cause. */
    private static int licenseCode(BaseVideoPlayer dash, Throwable cause) {
        // The cause is wrapped in o1.n0_2 along with an empty spec, Uri.EMPTY, an empty map and
        // 0L, then in o1.n_2.a_2 and i1.m_2 before it reaches createPlaybackError.
        o1.n0_2 keyError = new o1.n0_2(spec(""), Uri.EMPTY, new HashMap<>(), 0L, cause);
        return dash.createPlaybackError(new i1.m_2(0, new o1.n_2.a_2(keyError))).code;
    }

    private static HttpDrmCallback.LicenseException license(HttpDrmCallback.LicenseRequestType type,
                                                            int code, int status, Throwable cause) {
        // The message is always the same; -1 stands for no server code or no status.
        return new HttpDrmCallback.LicenseException(type, code, "server says", status, cause);
    }

    @Test
    public void licenseFailuresMapByStatusAndServerCode() {
        BaseVideoPlayer dash = new Playback().direct(true);
        HttpDrmCallback.LicenseRequestType key = HttpDrmCallback.LicenseRequestType.KEY;
        // A server code is kept when present: 2013 with status 403 stays 2013. Without one, status
        // 403 gives 2005, 500 gives 5152, and no status at all gives 5150.
        assertEquals(2013, licenseCode(dash, license(key, 2013, 403, null)));
        assertEquals(2005, licenseCode(dash, license(key, -1, 403, null)));
        assertEquals(5152, licenseCode(dash, license(key, -1, 500, null)));
        assertEquals(5150, licenseCode(dash, license(key, -1, -1, null)));
        // A cause built with status 404 gives 2005 even though the server code 2013 is present. An
        // IOException cause gives 5151.
        assertEquals(2005, licenseCode(dash, license(key, 2013, -1, new e1.q_2.e_2(404, spec("")))));
        assertEquals(5151, licenseCode(dash, license(key, -1, -1, new IOException("reset"))));
        // The PROVISION request type gets its own code, 6178 for status 403, and o1.l0_2 passed
        // directly gives 6187.
        assertEquals(6178, licenseCode(dash, license(HttpDrmCallback.LicenseRequestType.PROVISION, -1, 403, null)));
        assertEquals(6187, licenseCode(dash, new o1.l0_2()));
        // retriable is false for a 403 that carries a server code and true for a 500 without one.
        assertFalse(license(key, 2013, 403, null).retriable);
        assertTrue(license(key, -1, 500, null).retriable);
    }

    @Test
    public void mediaRequestStatusesMapToCodes() {
        Playback p = new Playback();
        BaseVideoPlayer dash = p.direct(true);
        BaseVideoPlayer hls = p.direct(false);
        // Each row holds a status, the code for a manifest request and the code for a segment
        // request. For example, 404 gives 5132 on ocean.mpd but 5112 on seg-1.m4s.
        int[][] expected = {{404, 5132, 5112}, {503, 5133, 5113}, {302, 5130, 5114}};
        for (int[] row : expected) {
            // Both errors carry the same status, so only the URI ending, .mpd or .m4s, tells
            // manifest from segment here.
            e1.q_2.e_2 manifest = new e1.q_2.e_2(row[0], spec("http://h/ocean.mpd"));
            e1.q_2.e_2 segment = new e1.q_2.e_2(row[0], spec("http://h/seg-1.m4s"));
            assertEquals(row[1], dash.createPlaybackError(new i1.m_2(0, manifest)).code);
            assertEquals(row[2], dash.createPlaybackError(new i1.m_2(0, segment)).code);
            e1.q_2.e_2 playlist = new e1.q_2.e_2(row[0], spec("http://h/river.m3u8"));
            // The HLS player maps an .m3u8 playlist to the same codes as a DASH manifest.
            assertEquals(row[1], hls.createPlaybackError(new i1.m_2(0, playlist)).code);
        }
        // An e1.q_2.c_2 on the manifest carries no status. It maps to 5130, the same code as the
        // 302 row, and the reported status stays -1.
        e1.q_2.c_2 unreachable = new e1.q_2.c_2("refused", new IOException(), spec("http://h/ocean.mpd"));
        PlayerError error = dash.createPlaybackError(new i1.m_2(0, unreachable));
        assertEquals(5130, error.code);
        assertEquals(-1, error.info.statusCode);
    }

    @Test
    public void badPlaybackInfoAndMetaAnswersFailTheLoad() {
        Playback untitled = new Playback();
        // Playback info with a duration but no title fails the load with 3100.
        untitled.direct(true).prepare(Playback.params(config("vid-dash", "tok-dash"), "{\"duration\":\"9\"}"));
        assertEquals(3100, untitled.until("loadError").error.code);

        Playback noWidevine = new Playback();
        // An answer that has a title, a duration, and dash and license URLs still fails with 4101
        // on the DASH player.
        noWidevine.direct(true).prepare(Playback.params(config("vid-dash", "tok-dash"),
                "{\"title\":\"t\",\"duration\":\"9\",\"dash\":\"http://h/a.mpd\",\"license\":\"http://h/lic\"}"));
        assertEquals(4101, noWidevine.until("loadError").error.code);

        Playback meta = new Playback();
        // The media token "unknown" makes the HLS load fail with 5122, and the server's message
        // reaches the error.
        meta.direct(false).prepare(Playback.params(config("vid-hls", "unknown"), "{}"));
        assertEquals(5122, meta.until("loadError").error.code);
        assertEquals("unknown media token", meta.error.message);

        Playback decimal = new Playback();
        decimal.direct(false).prepare(Playback.params(config("vid-decimal", "tok-decimal"), "{}"));
        // vid-decimal with its own token also fails with 3100.
        assertEquals(3100, decimal.until("loadError").error.code);
    }

    @Test
    public void startPositionComesFromConfigThenStoredSessionThenServer() {
        PlaybackConfig configured = config("vid-dash", "tok-dash");
        // A configured start wins: playback reaches 10 000 ms but stays below the 42 000 ms resume
        // point.
        configured.startTime = 10_000;
        Playback p = new Playback().load(configured, "loaded");
        p.until(() -> p.player.getCurrentPosition() >= 10_000);
        assertTrue(p.player.getCurrentPosition() < 42_000);
        // Released before the next case, which uses a fresh Playback.
        p.player.release();

        Playback stored = new Playback();
        // With no configured start, a stored position of 20 000 ms is used instead of the server's
        // 42 000 ms.
        SessionStore.getInstance(stored.activity).savePosition("vid-dash", "20000");
        stored.load(config("vid-dash", "tok-dash"), "loaded");
        stored.until(() -> stored.player.getCurrentPosition() >= 20_000);
        assertTrue(stored.player.getCurrentPosition() < 42_000);
        stored.player.release();

        // Within the last five seconds the start falls back to 0, which is saved again.
        Playback nearEnd = new Playback();
        SessionStore sessions = SessionStore.getInstance(nearEnd.activity);
        sessions.savePosition("vid-dash", "88000");
        nearEnd.load(config("vid-dash", "tok-dash"), "loaded");
        // Positions are stored as Strings, and first of the pair is the position; the wait ends
        // when the saved position reads 0.
        nearEnd.until(() -> "0".equals(sessions.getPosition("vid-dash").first));
    }

    @Test
    public void configCaptionLanguageBeatsTheDefaultTrack() {
        PlaybackConfig french = config("vid-dash", "tok-dash");
        french.captionLanguage = "fr";
        Playback p = new Playback().load(french, "loaded").until("tracks");
        // The selected caption track is read after the tracks event, so it reflects the choice
        // made at load.
        assertEquals("fr", PlayerDelegateTest.selectedText(p).language);
    }

    @Test
    public void chosenBitrateIsRememberedWithItsStep() {
        Playback p = new Playback().load(config("vid-hls", "tok-hls"), "loaded").until("tracks");
        // Both start at the first track of type 2, and the loop narrows them to the highest and
        // the lowest bitrate.
        Track top = p.track(2, null), low = p.track(2, null);
        for (Track t : p.player.getTracks()) {
            if (t.type == 2 && t.bitrate > top.bitrate) top = t;
            if (t.type == 2 && t.bitrate < low.bitrate) low = t;
        }
        p.player.selectTracks(new Track[] {top});
        // Selecting a track stores a maximum bitrate in PlayerPreferences: 3 000 000 for the top
        // track and 850 000 for the lowest.
        assertEquals(3_000_000, PlayerPreferences.getInstance().getMaxBitrate(p.activity));
        p.player.selectTracks(new Track[] {low});
        assertEquals(850_000, PlayerPreferences.getInstance().getMaxBitrate(p.activity));
    }

    @Test
    public void onlyConsecutiveSecondsCountAndCoveredOnesOnce() {
        Playback p = new Playback().load(config("vid-hls", "tok-hls"), "loaded");
        // Three seconds of straight play count as 3 played and 3 covered.
        p.advance(3000);
        assertEquals(3L, p.player.getStat("totalPlayed"));
        assertEquals(3L, p.player.getStat("totalCovered"));
        // Going back to 1000 ms and playing 2000 ms adds 2 played seconds. Seconds 1 to 3 were
        // already covered, so covered stays 3.
        p.player.seekTo(1000);
        p.advance(2000);
        assertEquals(5L, p.player.getStat("totalPlayed"));
        assertEquals(3L, p.player.getStat("totalCovered"));
    }

    @Test
    public void nothingLeavesReleasedAndPackedDoesNotLoad() {
        Playback p = new Playback();
        // A packed player must ignore load: no loading event is heard after 100 ms.
        p.player.pack();
        p.player.load(config("vid-hls", "tok-hls"));
        p.advance(100);
        assertFalse(p.heard.contains("loading"));
        p.player.release();
        // A second release must not throw.
        p.player.release();
        try {
            // unpack after release must throw IllegalStateException and leave the player released.
            p.player.unpack(p.container, null);
            fail("unpack after release");
        } catch (IllegalStateException expected) {
            assertTrue(p.player.isReleased());
        }
    }
}
