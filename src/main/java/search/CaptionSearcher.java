/*
 * Matches a search text against every caption in a track's subtitle file. search() starts a new
 * thread for each call, loadCaptions() parses a file once per url and keeps it in a concurrent
 * map, and the captions are then filtered by substring without regard to case.
 */
package search;

import android.os.Handler;
import android.os.Looper;

import captions.Caption;
import captions.CaptionListener;
import captions.CaptionParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import media.CaptionTrack;

import subtitles.SubtitleFile;

import util.PlayerUtils;

/**
 * Searches the caption file of a track for the captions holding a text, for the player and the
 * cast screen.
 */
public class CaptionSearcher {
    private static final String TAG = "VdoExo";

    // parsed subtitle files by url, reused by repeated caption lookups
    private final ConcurrentHashMap<String, SubtitleFile> subtitleCache = new ConcurrentHashMap<>();

    /**
     * A null track (no caption selected) gives CAPTION_NOT_SELECTED at once; otherwise the track's
     * file is loaded and searched on a background thread.
     */
    public void search(CaptionTrack track, String text, CaptionListener c) {
        if (track == null) {
            c.onCaptionError(CaptionListener.CaptionError.CAPTION_NOT_SELECTED);
            return;
        }
        // Each call gets a new thread, so searches run independently of one another.
        new Thread(() -> loadCaptions(track.getUrl(), c, text)).start();
    }

    private static void notifyCaptionsLoaded(CaptionListener c, List<Caption> captions) {
        c.onCaptionsLoaded(captions);
    }

    private static void notifyCaptionsError(Exception e, CaptionListener c) {
        // Only an unknown host counts as a network error; other I/O failures, such as a refused
        // connection or a missing local file, fall through to UNABLE_TO_PARSE_CAPTION_FILE.
        c.onCaptionError(e instanceof UnknownHostException ? CaptionListener.CaptionError.NETWORK_ERROR :
                e instanceof MalformedURLException ? CaptionListener.CaptionError.INVALID_FILE_URL :
                        CaptionListener.CaptionError.UNABLE_TO_PARSE_CAPTION_FILE);
    }

    /**
     * Runs on a background thread. Both outcomes are posted to the main looper, so the listener is
     * always called there. Only successful parses are cached per url, so a failed url is fetched
     * again on the next request.
     */
    private void loadCaptions(String url, CaptionListener c, String text) {
        List<Caption> captionList = new ArrayList<>();
        if (!subtitleCache.containsKey(url)) {
            SubtitleFile subtitle;
            try {
                URL subtitleUrl = url.contains("https://") || url.contains("http://") ? new URL(url) : new URL("file://" + url);
                subtitle = new CaptionParser().parse(subtitleUrl.openStream());
            } catch (Exception e) {
                PlayerUtils.logDebug(TAG, "Subtitle parser failed with msg:" + e.getMessage());
                new Handler(Looper.getMainLooper()).post(() -> notifyCaptionsError(e, c));
                return;
            }
            captionList.addAll(subtitle.getCaptions());
            subtitleCache.put(url, subtitle);
        } else {
            if (subtitleCache != null && subtitleCache.get(url) != null) {
                SubtitleFile cached = subtitleCache.get(url);
                if (cached != null) {
                    captionList.addAll(cached.getCaptions());
                }
            }
        }

        List<Caption> captions = new ArrayList<>();
        for (Caption caption : captionList) {
            // Captions with null text are skipped, "Hello" finds "oh hello there", and an empty
            // text matches every caption that has text. text must be non-null, or this throws on
            // the worker thread and the listener is never called.
            if (caption.getText() != null && caption.getText().toLowerCase().contains(text.toLowerCase())) {
                captions.add(caption);
            }
        }
        // The filtered list may be empty, and it is still delivered as a load rather than an
        // error.
        new Handler(Looper.getMainLooper())
                .post(() -> notifyCaptionsLoaded(c, captions));
    }
}
