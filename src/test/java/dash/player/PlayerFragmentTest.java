/*
 * Drives a PlayerFragment inside a Robolectric FragmentActivity and checks its views, layout,
 * playback controls, caption panel, fullscreen requests and release. Host builds the activity,
 * attaches the fragment with a showControls argument, and acts as both its initialization listener
 * and its fullscreen listener. The player handed to onInitializationSuccess gets a Playback
 * listener, and that listener's recorded events and until waits pace every test. load, resumed,
 * search and selectCaptions wrap the common steps: each issues a call, then waits for the matching
 * event or view state before the test asserts.
 */
package dash.player;

import static dash.player.Playback.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralronia.aegis.player.CalvaRix;
import com.ralronia.aegis.player.PlayerProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import media.ErrorDescription;
import media.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.FullscreenActionListener;
import ui.PlayerFragment;
import ui.R;

/**
 * The player from its start: a PlayerFragment in a FragmentActivity, as the Flutter view attaches
 * it, with its controls and caption panel.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    /** The host: the fragment's initialization and fullscreen listener. */
    static class Host implements PlayerProvider.OnInitializedListener, FullscreenActionListener {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final PlayerFragment fragment = new PlayerFragment();
        /**
         * Each fullscreen request the fragment makes, in order: true to enter and false to leave.
         */
        final List<Boolean> fullscreen = new ArrayList<>();
        /**
         * Records the player's events; the tests wait on it with until, and clear its heard list
         * before waiting for a fresh event.
         */
        final Playback ears = new Playback();
        /**
         * Set only by onInitializationSuccess, as are host and online.
         */
        PlayerDelegate player;
        PlayerProvider host;
        boolean online;

        Host(boolean showControls) {
            FrameLayout frame = new FrameLayout(activity);
            frame.setId(30);
            activity.setContentView(frame);
            Bundle args = new Bundle();
            args.putBoolean("showControls", showControls);
            // Passes showControls to the fragment in a Bundle; the visibility of the control view
            // follows it, as the first and last tests check.
            fragment.d2(args);
            activity.getSupportFragmentManager().p().n(30, fragment, "player").g();
            fragment.setInitializationListener(this);
            fragment.setFullscreenActionListener(this);
            // player is assigned only in onInitializationSuccess, so this line needs the fragment
            // to have reported success by the time its listener is set. The Playback listener is
            // added before any load, so no load event can be missed.
            player.addListener(ears);
        }

        @Override public void onInitializationSuccess(PlayerProvider host, CalvaRix player, boolean isOnline) {
            this.host = host;
            this.player = (PlayerDelegate) player;
            online = isOnline;
        }

        @Override public void onInitializationFailure(PlayerProvider host, ErrorDescription error) {}

        @Override public boolean onFullscreenAction(boolean enter) {
            fullscreen.add(enter);
            return false;
        }

        <T extends View> T view(int id) {
            return fragment.Y1().findViewById(id);
        }

        Host load(String mediaId, String event) {
            // The token is built from the id after its first four characters: vid-dash gives
            // tok-dash. The wait is for the named event, such as loaded, tracks or loadError.
            player.load(config(mediaId, "tok-" + mediaId.substring(4)));
            ears.until(event);
            return this;
        }

        /** Waits until the player has resumed at the server's resume time. */
        Host resumed() {
            // 42 000 ms is the server's resume time; the wait ends once playback has reached it.
            ears.until(() -> player.getCurrentPosition() >= 42_000);
            return this;
        }

        /** Types the query into the caption panel and waits for the rows or the error. */
        void search(String query, int rows) {
            TextView queryView = (TextView) ((ViewGroup) view(R.id.caption_search)).getChildAt(0);
            // Clearing first makes the next setText a real change even when the query equals the
            // text already shown, so a repeated search still runs.
            queryView.setText("");
            queryView.setText(query);
            ViewGroup results = view(R.id.caption_results);
            // A rows value of -1 can never match a child count, so in that case the wait ends only
            // when the error view shows.
            ears.until(() -> results.getChildCount() == rows || view(R.id.caption_error).getVisibility() == View.VISIBLE);
        }

        /** Selects the captions of the language, none for null. */
        void selectCaptions(String language) {
            Track track = Track.NONE;
            // Caption tracks are those of type 3, and the last match wins. A null language matches
            // none and leaves Track.NONE, which turns captions off.
            for (Track t : player.getTracks()) if (t.type == 3 && t.language.equals(language)) track = t;
            // Emptied so that the tracks wait below ends on an event from this selection, not an
            // earlier one.
            ears.heard.clear();
            player.selectTracks(new Track[] {track});
            ears.until("tracks");
        }
    }

    @Test
    public void fragmentCreatesThePlayerThatPlaysWithItsControls() {
        Host host = new Host(true);
        // The fragment itself is the PlayerProvider passed to the initialization callback.
        assertSame(host.fragment, host.host);
        assertTrue(host.online);
        assertEquals(View.VISIBLE, host.view(R.id.player_control_view).getVisibility());
        View root = host.fragment.Y1();
        // Width exactly 1600 with an unspecified height: at the default ratio the view is 1600 × 9
        // / 16 = 900 high, and after setAspectRatio(2f) it is 1600 / 2 = 800.
        root.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), 0);
        assertEquals(900, root.getMeasuredHeight());
        host.fragment.setAspectRatio(2f);
        root.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), 0);
        assertEquals(800, root.getMeasuredHeight());
        host.load("vid-dash", "loaded").resumed();
        TextView playPause = host.view(R.id.play_pause_button);
        assertEquals("Pause", playPause.getText().toString());
        // Cleared so that until waits for a state 3 event caused by the click, not one left from
        // loading.
        host.ears.heard.clear();
        playPause.performClick();
        host.ears.until("state 3");
        assertFalse(host.player.isPlaying());
        assertEquals("Play", playPause.getText().toString());

        // The session's event sink came back to the player: caption events reach the backend.
        int sent = PlayerDelegateTest.eventCount("captionVisibilityFalse");
        host.player.selectTracks(new Track[] {Track.NONE});
        // Track.NONE turns captions off; the wait ends when the backend's count of this event
        // exceeds the count taken before.
        host.ears.until(() -> PlayerDelegateTest.eventCount("captionVisibilityFalse") > sent);

        host.view(R.id.fullscreen_button).performClick();
        // The first back press leaves fullscreen and records false. The second makes no further
        // request, so the list holds exactly true, then false.
        host.fragment.onBackPressed();
        host.fragment.onBackPressed();
        assertEquals(List.of(true, false), host.fullscreen);

        // Removing the fragment through its manager must release the player.
        host.activity.getSupportFragmentManager().p().l(host.fragment).g();
        assertTrue(host.player.isReleased());
    }

    @Test
    public void captionPanelSearchesShowsErrorsAndAPickSeeks() {
        // vid-dash is loaded until its tracks are known and then resumed, so the caption panel has
        // tracks to search.
        Host host = new Host(true).load("vid-dash", "tracks").resumed();
        host.view(R.id.captions_button).performClick();
        assertEquals(View.VISIBLE, host.view(R.id.caption_panel).getVisibility());
        ViewGroup results = host.view(R.id.caption_results);
        // The upper-case query still finds one row ending in "the storm", so matching ignores
        // case.
        host.search("STORM", 1);
        assertTrue(((TextView) results.getChildAt(0)).getText().toString().endsWith("the storm"));
        results.getChildAt(0).performClick();
        // Picking the row seeks to its cue, which for this media lies between 5000 and 6000 ms.
        host.ears.until(() -> host.player.getCurrentPosition() >= 5000 && host.player.getCurrentPosition() < 6000);

        // A second host, with media whose caption files each fail in a different way.
        Host bad = new Host(true).load("vid-bad-captions", "tracks");
        TextView error = bad.view(R.id.caption_error);
        // English is selected at first.
        String[] languages = {"en", "fr", "de", null};
        int[] messages = {R.string.network_error, R.string.invalid_file_url,
                R.string.unable_to_parse_caption_file, R.string.caption_not_selected};
        // Each index pairs a language with the message its failed search must show. English is
        // chosen at load and needs no selection; null clears captions and gives
        // caption_not_selected.
        for (int i = 0; i < languages.length; i++) {
            if (i > 0) bad.selectCaptions(languages[i]);
            bad.search("a", -1);
            assertEquals(bad.activity.getString(messages[i]), error.getText().toString());
        }
        // An empty query clears the results and hides the error.
        host.search("", 0);
        bad.search("", 0);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void engineErrorsArePrinted() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is replaced with an autoflushing stream so that the engine's printed error
        // can be read back. The finally block restores it even when an assertion fails.
        System.setErr(new PrintStream(printed, true));
        try {
            Host host = new Host(false).load("vid-gone", "loadError");
            // With showControls false, the control view is gone.
            assertEquals(View.GONE, host.view(R.id.player_control_view).getVisibility());
        } finally {
            System.setErr(err);
        }
        // The printed text is also the assertion message, so a failure shows what was written.
        assertTrue(printed.toString(), printed.toString().contains("i1.m_2"));
    }
}
