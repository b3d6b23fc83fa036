// Stand-in for the media engine (no codecs): HlsMediaSource, reads the master and first media playlist.
package androidx.media3.exoplayer.hls;

import android.net.Uri;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import w1.c0_2;
import y0.d0_2;
import y0.r1_2;
import y0.s0_2;
import y0.x_2;

public class HlsMediaSource extends c0_2 {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private final d0_2 mediaItem;

    private HlsMediaSource(d0_2 mediaItem) {
        this.mediaItem = mediaItem;
    }

    @Override
    public long load(List<r1_2> groups, List<c0_2> outer) throws IOException {
        List<x_2> variants = new ArrayList<>();
        List<String> uris = new ArrayList<>();
        long durationUs = parse(read(mediaItem.uri), variants, uris);
        if (!uris.isEmpty()) {
            Uri first = Uri.parse(URI.create(mediaItem.uri.toString()).resolve(uris.get(0).trim()).toString());
            // Only the first variant's media playlist is read here, and only for its duration,
            // whereas Media3 loads and refreshes the playlist of whichever variant track selection
            // switches to.
            durationUs = parse(read(first), new ArrayList<>(), new ArrayList<>());
        } else {
            variants.add(new x_2(null, null, -1, "video/avc", -1, -1, -1f));
        }
        groups.add(new r1_2(variants.toArray(new x_2[0])));
        return durationUs;
    }

    /** Adds the variants and their URIs; returns the sum of #EXTINF in us, or C.TIME_UNSET if none. */
    public static long parse(String playlist, List<x_2> variants, List<String> uris) throws s0_2 {
        String[] lines = playlist.split("\r?\n");
        if (!lines[0].trim().startsWith("#EXTM3U")) throw new s0_2("Not an HLS playlist", null);
        double seconds = 0;
        boolean media = false;
        Map<String, String> streamInf = null;
        try {
            for (String raw : lines) {
                String line = raw.trim();
                if (line.startsWith("#EXTINF:")) {
                    media = true;
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    streamInf = new HashMap<>();
                    Matcher m = ATTRIBUTE.matcher(line.substring(18));
                    while (m.find()) streamInf.put(m.group(1), m.group(2).replace("\"", ""));
                } else if (streamInf != null && !line.isEmpty() && !line.startsWith("#")) {
                    String[] size = streamInf.getOrDefault("RESOLUTION", "-1x-1").split("x");
                    variants.add(new x_2(null, null, Integer.parseInt(streamInf.getOrDefault("BANDWIDTH", "-1")),
                            mimeOf(streamInf.get("CODECS"), "video/avc"), Integer.parseInt(size[0]),
                            Integer.parseInt(size[1]), Float.parseFloat(streamInf.getOrDefault("FRAME-RATE", "-1"))));
                    uris.add(line);
                    streamInf = null;
                }
            }
        } catch (RuntimeException e) {
            throw new s0_2("Bad HLS playlist", e);
        }
        return media ? Math.round(seconds * 1_000_000) : y0.k_2.TIME_UNSET;
    }

    public static class Factory {
        /**
         * The data source factory is ignored in this stub, unlike Media3's HlsMediaSource.Factory,
         * which loads playlists and segments through it.
         */
        public Factory(e1.g_2.a_2 dataSourceFactory) {}

        public HlsMediaSource a(d0_2 mediaItem) {
            return new HlsMediaSource(mediaItem);
        }
    }
}
