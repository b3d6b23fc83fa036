/*
 * Parses a WebVTT stream into a SubtitleFile of Captions. parse checks the first line and then
 * scans for timing lines. Each start time goes through parseTime, and the lines that follow become
 * the cue text.
 */
package captions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import subtitles.SubtitleFile;

/**
 * Reads WebVTT: a "WEBVTT" header, then cues of a timing line ("00:01.000 --> 00:04.000" or with
 * hours) followed by text lines up to a blank line.
 */
public class CaptionParser {

    public SubtitleFile parse(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        String line = reader.readLine();
        // The replace drops a byte order mark, so a file that begins with one still passes; an
        // empty stream fails as well.
        if (line == null || !line.replace("\uFEFF", "").startsWith("WEBVTT")) {
            throw new IOException("not a WebVTT file");
        }
        List<Caption> captions = new ArrayList<>();
        while ((line = reader.readLine()) != null) {
            // Lines without an arrow, such as cue identifiers, are skipped, and only the time
            // before the arrow is kept.
            if (!line.contains("-->")) continue;
            long start = parseTime(line.substring(0, line.indexOf("-->")).trim());
            StringBuilder text = new StringBuilder();
            // The text ends at a blank or whitespace-only line or at the end of the stream; a cue
            // with no text lines gets an empty string.
            while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                if (text.length() > 0) text.append('\n');
                text.append(line);
            }
            captions.add(new Caption(start, text.toString()));
        }
        reader.close();
        return new SubtitleFile(captions);
    }

    private static long parseTime(String time) throws IOException {
        try {
            String[] parts = time.split(":");
            long ms = Math.round(Double.parseDouble(parts[parts.length - 1]) * 1000);
            // The seconds with their fraction come last, and each earlier part scales by 60 more:
            // "01:02:03.500" gives 3,500 + 2 × 60,000 + 1 × 3,600,000 = 3,723,500 ms.
            for (int i = parts.length - 2, scale = 60_000; i >= 0; i--, scale *= 60) {
                ms += Long.parseLong(parts[i]) * scale;
            }
            return ms;
        } catch (NumberFormatException e) {
            throw new IOException("bad cue time " + time, e);
        }
    }
}
