/*
 * Tests the cast expanded-controls screen. Each test fetches playback info from the backend
 * through Sender, loads it on a cast session, opens CustomExpandedControlsActivity, and checks the
 * screen's views and what its controls do to the session's RemoteMediaClient. Dialogs are reached
 * through the latest AlertDialog that Robolectric records, so each check reads the dialog that the
 * click before it opened. Caption search results arrive later and are awaited with Sender.until.
 */
package com.ralronia.aegis.cast.internal;

import static com.ralronia.aegis.cast.internal.Sender.load;
import static com.ralronia.aegis.cast.internal.Sender.openScreen;
import static com.ralronia.aegis.cast.internal.Sender.playbackInfo;
import static com.ralronia.aegis.cast.internal.Sender.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import captions.CaptionListener;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import databinding.ExpandedControlsBinding;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import ui.R;

/**
 * One test a job of the cast screen, opened as the Cast framework does on media a sender loaded,
 * then the branches of its controls, speeds, chapters and caption errors.
 */
@RunWith(RobolectricTestRunner.class)
public class CastScreenTest {

    /**
     * The backend's "vid-dash" media, whose metadata gives the "Ocean" title the checks expect.
     */
    static JSONObject ocean() throws Exception {
        return playbackInfo("vid-dash", "tok-dash");
    }

    /**
     * Ten visibilities in a fixed order (timer, seek start, seek end, forward, rewind, mute,
     * chapters, search, playback, speed), compared with View constants: 0 visible, 4 invisible, 8
     * gone.
     */
    static List<Integer> visibility(ExpandedControlsBinding b) {
        return Arrays.asList(b.timerView.getVisibility(), b.seekStartView.getVisibility(),
                b.seekEndView.getVisibility(), b.btnForward.getVisibility(), b.btnRewind.getVisibility(),
                b.btnMute.getVisibility(), b.btnChapters.getVisibility(), b.btnSearch.getVisibility(),
                b.btnPlayback.getVisibility(), b.tvSpeed.getVisibility());
    }

    static AlertDialog latestDialog() {
        // Robolectric keeps the most recently shown AlertDialog, so this is whatever the last
        // click opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void opensWithTheReceiversMediaAndResetsTheRate() throws Exception {
        CastSession session = load(ocean());
        // The rate is set to 2 before the screen opens, so the check below proves that opening
        // resets it to 1.
        session.getRemoteMediaClient().setPlaybackRate(2);
        ExpandedControlsBinding b = openScreen().getBinding();
        assertEquals("Ocean", b.tvTitle.getText().toString());
        assertEquals("Waves", b.tvSubtitle.getText().toString());
        // With default features every one of the ten controls is VISIBLE.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0), visibility(b));
        assertEquals(1.0, session.getRemoteMediaClient().getPlaybackRate(), 0);
        b.btnForward.performClick();
        // Forward from position 0 lands at 10 000 ms, a ten-second step.
        assertEquals(10_000, session.getRemoteMediaClient().getApproximateStreamPosition());
    }

    @Test
    public void hidesControlsByFeatureSwitchesEmptyChaptersAndNoCaptions() throws Exception {
        JSONObject meta = ocean();
        // Switches off every feature flag in the fetched metadata before loading.
        for (String name : new String[] {"timer", "seekButtons", "forwardButton", "rewindButton", "volume",
                "chapters", "search", "speed"}) {
            meta.getJSONObject("features").put(name, false);
        }
        load(meta);
        // The first six controls become INVISIBLE (4), keeping their space; chapters, search,
        // playback and speed become GONE (8).
        assertEquals(Arrays.asList(4, 4, 4, 4, 4, 4, 8, 8, 8, 8), visibility(openScreen().getBinding()));

        // Features on but with empty chapter and caption arrays: chapters, search and playback go
        // GONE while speed stays visible.
        load(ocean().put("chapters", new JSONArray()).put("captions", new JSONArray()));
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 8, 8, 8, 0), visibility(openScreen().getBinding()));
    }

    @Test
    public void speedDialogSetsTheLabelAndTheReceiversRate() throws Exception {
        RemoteMediaClient client = load(ocean()).getRemoteMediaClient();
        ExpandedControlsBinding b = openScreen().getBinding();
        b.tvSpeed.performClick();
        // The dialog items are compared as strings.
        assertEquals(Arrays.asList("0.5", "1.0", "1.5", "2.0"), Arrays.asList(
                Arrays.stream(shadowOf(latestDialog()).getItems()).map(String::valueOf).toArray()));
        // Item 2 is the "1.5" entry.
        shadowOf(latestDialog()).clickOnItem(2);
        // Whole rates drop their decimal in the label: 1.5 shows "1.5x", while 2.0 below shows
        // "2x".
        assertEquals("1.5x", b.tvSpeed.getText().toString());
        assertEquals(1.5, client.getPlaybackRate(), 0);
        // Picking an item also closes the dialog.
        assertFalse(latestDialog().isShowing());

        b.tvSpeed.performClick();
        shadowOf(latestDialog()).clickOnItem(3);
        assertEquals("2x", b.tvSpeed.getText().toString());
        assertEquals(2.0, client.getPlaybackRate(), 0);
    }

    @Test
    public void chapterDialogSeeksTheReceiverUnlessThePositionDoesNotParse() throws Exception {
        JSONObject meta = ocean();
        // Appends a chapter whose position "1:30" is text; it is the item picked below at index 2.
        meta.getJSONArray("chapters").put(new JSONObject().put("title", "Late").put("position", "1:30"));
        RemoteMediaClient client = load(meta).getRemoteMediaClient();
        ExpandedControlsBinding b = openScreen().getBinding();
        b.btnChapters.performClick();
        assertEquals("The storm", String.valueOf(shadowOf(latestDialog()).getItems()[1]));
        shadowOf(latestDialog()).clickOnItem(1);
        // Item 1, "The storm", seeks the receiver to 5 000 ms.
        assertEquals(5_000, client.getApproximateStreamPosition());

        b.btnChapters.performClick();
        shadowOf(latestDialog()).clickOnItem(2);
        // The unparseable chapter leaves the position at 5 000, so no seek was sent.
        assertEquals(5_000, client.getApproximateStreamPosition());
    }

    /** Opens the search dialog of a screen and types the query in it. */
    static View search(CustomExpandedControlsActivity screen, String query) {
        screen.getBinding().btnSearch.performClick();
        // The search field is found inside the dialog, and its root view gives the whole dialog
        // layout.
        View view = latestDialog().findViewById(R.id.et_search).getRootView();
        type(view, query);
        return view;
    }

    static void type(View dialog, String query) {
        ((EditText) ((SearchView) dialog.findViewById(R.id.et_search)).getChildAt(0)).setText(query);
    }

    @Test
    public void captionSearchListsResultsAndAPickSeeksAndCloses() throws Exception {
        RemoteMediaClient client = load(ocean()).getRemoteMediaClient();
        // "WA" matches "calm water", so the search ignores case.
        View dialog = search(openScreen(), "WA");
        RecyclerView results = dialog.findViewById(R.id.rv_search_result);
        until(() -> results.getChildCount() > 0);
        // Rows read "mm:ss" then two spaces then the caption text; the second row is at 00:10.
        assertEquals("00:10  calm water", ((TextView) results.getChildAt(1)).getText().toString());
        assertEquals(2, results.getChildCount());

        // An empty query clears the list and leaves the error message hidden.
        type(dialog, "");
        assertEquals(0, results.getChildCount());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_error_msg).getVisibility());

        type(dialog, "storm");
        until(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        // Picking the "storm" row seeks to that caption's 5 000 ms.
        assertEquals(5_000, client.getApproximateStreamPosition());
        assertFalse(latestDialog().isShowing());

        // The session ends while the dialog is open: a pick still closes it.
        View again = search(openScreen(), "storm");
        RecyclerView found = again.findViewById(R.id.rv_search_result);
        until(() -> found.getChildCount() == 1);
        // Ends the shared session after the results are shown, so the click below runs with no
        // session.
        CastContext.getSharedInstance(again.getContext()).getSessionManager().endCurrentSession(true);
        found.getChildAt(0).performClick();
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void captionErrorsShowTheirMessages() throws Exception {
        // This media's caption list holds entries that fail in three ways, taken one at a time in
        // the order of messages.
        JSONObject meta = playbackInfo("vid-bad-captions", "tok-bad-captions");
        JSONArray captions = meta.getJSONArray("captions");
        int[] messages = {R.string.network_error, R.string.invalid_file_url, R.string.unable_to_parse_caption_file};
        for (int i = 0; i < messages.length; i++) {
            // meta is reused, and each pass replaces its captions with one entry only, so the
            // search hits exactly caption i.
            load(meta.put("captions", new JSONArray().put(captions.get(i))));
            CustomExpandedControlsActivity screen = openScreen();
            // Any non-empty query, here "a", makes the screen load the caption file and so surface
            // its error.
            TextView error = search(screen, "a").findViewById(R.id.tv_error_msg);
            until(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(screen.getString(messages[i]), error.getText().toString());
        }

        CustomExpandedControlsActivity screen = openScreen();
        TextView error = search(screen, "").findViewById(R.id.tv_error_msg);
        // CAPTION_NOT_SELECTED is handed straight to a SearchResultListener built around the
        // screen's error view, with null as its second argument.
        new SearchResultListener((androidx.appcompat.widget.AppCompatTextView) error, null, screen)
                .onCaptionError(CaptionListener.CaptionError.CAPTION_NOT_SELECTED);
        assertEquals(screen.getString(R.string.caption_not_selected), error.getText().toString());
    }

    @Test
    public void volumeDialogFollowsAndSetsTheCastVolume() throws Exception {
        CastSession session = load(ocean());
        // Cast volume 0.4 shows as progress 40, so the bar runs 0 to 100.
        session.setVolume(0.4);
        CustomExpandedControlsActivity screen = openScreen();
        screen.getBinding().btnVolume.performClick();
        SeekBar bar = latestDialog().findViewById(R.id.volume_seek_bar);
        assertEquals(40, bar.getProgress());
        // A user change to 70 sets the cast volume to 0.7.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 70, true);
        assertEquals(0.7, session.getVolume(), 1e-9);
        // The volume-down key lowers the bar by five steps: 70 becomes 65.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(65, bar.getProgress());
    }

    @Test
    public void resumeShowsTheDeviceNameAndTheMenuGetsTheCastButton() throws Exception {
        load(ocean());
        CustomExpandedControlsActivity screen = openScreen();
        // The name comes from the CastDevice that Sender.load started.
        assertEquals("Casting to Living Room TV", screen.getBinding().tvDeviceName.getText().toString());
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // The options menu gains the cast menu item.
        assertNotNull(menu.findItem(R.id.cast_menu_item));
    }
}
