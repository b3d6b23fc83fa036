/*
 * Lists the caption files stored beside a downloaded manifest as pairs of path and track, with the
 * track's url set to the local path. The language doubles as the label, and kind is always
 * "captions".
 */
package offline;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.CaptionTrack;

/**
 * Downloaded media: a download keeps its caption files, named by language ("en.vtt"), beside
 * its manifest.
 */
public final class OfflineUtils {

    private OfflineUtils() {}

    public static f1.c_2.c_3 createCacheDataSourceFactory(Context context, u1.w_2 request) {
        return new f1.c_2.c_3();
    }

    /** Pairs of a caption file's path and its track. */
    public static List<Pair<String, CaptionTrack>> getCaptionFiles(u1.w_2 request) {
        List<Pair<String, CaptionTrack>> files = new ArrayList<>();
        // Scans the manifest's parent directory; listFiles gives null for a missing or unreadable
        // directory, and that yields an empty result.
        File[] list = new File(request.uri.getPath()).getParentFile().listFiles();
        for (File file : list == null ? new File[0] : list) {
            String name = file.getName();
            if (name.endsWith(".vtt")) {
                // Strips the four-character ".vtt" suffix, so "en.vtt" gives language and label
                // "en"; the match is case-sensitive, so "en.VTT" is skipped.
                String language = name.substring(0, name.length() - 4);
                files.add(Pair.create(file.getPath(),
                        new CaptionTrack(file.getPath(), language, language, "captions", "")));
            }
        }
        return files;
    }
}
