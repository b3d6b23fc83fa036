// Stand-in for the media engine (no codecs): MediaSource, with its listeners and manifest reading.
package w1;

import android.net.Uri;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import o1.v_2;
import y0.r1_2;

public abstract class c0_2 {
    /**
     * Only these prefixes are mapped, and every mp4a one maps to audio/mp4a-latm. So mp4a.a5 gives
     * audio/mp4a-latm here, where Media3's MimeTypes gives audio/ac3, and strings such as dvh1 or
     * vp08 end at the fallback.
     */
    private static final String[][] CODECS = {{"avc", "video/avc"}, {"hvc1", "video/hevc"}, {"hev1", "video/hevc"},
            {"vp09", "video/x-vnd.on2.vp9"}, {"av01", "video/av01"}, {"mp4a", "audio/mp4a-latm"},
            {"ec-3", "audio/eac3"}, {"ac-3", "audio/ac3"}, {"opus", "audio/opus"}, {"wvtt", "text/vtt"}};
    private final List<Map.Entry<Handler, k0_2>> loadListeners = new CopyOnWriteArrayList<>();
    private final List<Map.Entry<Handler, v_2>> drmListeners = new CopyOnWriteArrayList<>();

    public void h(Handler handler, k0_2 listener) { loadListeners.add(new SimpleImmutableEntry<>(handler, listener)); }
    public void j(Handler handler, v_2 listener) { drmListeners.add(new SimpleImmutableEntry<>(handler, listener)); }
    public void i(v_2 listener) { drmListeners.removeIf(e -> e.getValue() == listener); }

    /**
     * Loads the source: adds its track groups, returns its duration in us or C.TIME_UNSET. outer
     * holds the sources wrapping this one; their DRM listeners hear its DRM events too.
     */
    public abstract long load(List<r1_2> groups, List<c0_2> outer) throws IOException;

    /** outer plus this source: what a wrapping source passes to the sources it wraps. */
    protected List<c0_2> with(List<c0_2> outer) {
        List<c0_2> all = new ArrayList<>(outer);
        all.add(this);
        return all;
    }

    /** Posts a DRM event to the DRM listeners of this source and of the sources around it. */
    public void tellDrm(List<c0_2> outer, Consumer<v_2> event) {
        for (c0_2 source : with(outer)) post(source.drmListeners, event);
    }

    private static <T> void post(List<Map.Entry<Handler, T>> listeners, Consumer<T> event) {
        for (Map.Entry<Handler, T> e : listeners) e.getKey().post(() -> event.accept(e.getValue()));
    }

    /** Reads a manifest over HTTP or from a file, telling the load listeners W then c0, or S. */
    protected String read(Uri uri) throws IOException {
        e1.k_2 spec = new e1.k_2.b_2().i(uri).a();
        u_2 info = new u_2(spec);
        x_2 data = new x_2(4, -1);
        post(loadListeners, l -> l.W(0, null, info, data));
        try (InputStream in = open(spec)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            post(loadListeners, l -> l.c0(0, null, info, data));
            return text;
        } catch (IOException e) {
            post(loadListeners, l -> l.S(0, null, info, data, e, false));
            throw e instanceof e1.p_2.c_2 || e instanceof e1.q_2.c_2 ? e : new e1.q_2.c_2("Read failed", e, spec);
        }
    }

    private static InputStream open(e1.k_2 spec) throws IOException {
        if (spec.a.getScheme() == null || "file".equals(spec.a.getScheme())) {
            try {
                return new FileInputStream(spec.a.getPath());
            } catch (IOException e) {
                throw new e1.p_2.c_2(e);
            }
        }
        HttpURLConnection connection;
        int code;
        try {
            connection = (HttpURLConnection) new URL(spec.a.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            code = connection.getResponseCode();
        } catch (IOException e) {
            throw new e1.q_2.c_2("Unable to connect", e, spec);
        }
        if (code >= 200 && code < 300) return connection.getInputStream();
        connection.disconnect();
        throw new e1.q_2.e_2(code, spec);
    }

    /** The sample mime type of the first known codec of fallback's kind (video/, audio/...), else fallback. */
    protected static String mimeOf(String codecs, String fallback) {
        String kind = fallback.substring(0, fallback.indexOf('/') + 1);
        for (String codec : (codecs == null ? "" : codecs.toLowerCase()).split(",")) {
            for (String[] known : CODECS) {
                if (codec.trim().startsWith(known[0]) && known[1].startsWith(kind)) return known[1];
            }
        }
        return fallback;
    }

    public static final class b_2 {
        private b_2() {}
    }
}
