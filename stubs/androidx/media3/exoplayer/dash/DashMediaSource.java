// Stand-in for the media engine (no codecs): DashMediaSource, reads the MPD, opens DRM.
package androidx.media3.exoplayer.dash;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import o1.a0_2;
import o1.h_2;
import o1.x_2;
import w1.c0_2;
import y0.d0_2;
import y0.r1_2;
import y0.s0_2;

public class DashMediaSource extends c0_2 {
    private static final Pattern ISO_DURATION = Pattern.compile(
            "P(?:([\\d.]+)Y)?(?:([\\d.]+)M)?(?:([\\d.]+)D)?(?:T(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?)?");
    private static final double[] ISO_SECONDS = {31536000, 2592000, 86400, 3600, 60, 1};
    private final d0_2 mediaItem;
    private final a0_2 drmProvider;

    /** drmProvider null: no DRM. */
    public DashMediaSource(d0_2 mediaItem, a0_2 drmProvider) {
        this.mediaItem = mediaItem;
        this.drmProvider = drmProvider;
    }

    @Override
    public long load(List<r1_2> groups, List<c0_2> outer) throws IOException {
        String[] keyId = new String[1];
        long durationUs = parse(read(mediaItem.uri), groups, keyId);
        x_2 drm = drmProvider == null ? null : drmProvider.x(mediaItem);
        if (drm instanceof h_2) ((h_2) drm).open(keyId[0], event -> tellDrm(outer, event));
        return durationUs;
    }

    /** Adds the MPD's groups, returns its duration in us or C.TIME_UNSET; keyId[0] = cenc:default_KID. */
    public static long parse(String mpd, List<r1_2> groups, String[] keyId) throws s0_2 {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            Element root = builder.parse(new InputSource(new StringReader(mpd))).getDocumentElement();
            if (!"MPD".equals(local(root))) throw new IllegalArgumentException("Not an MPD: " + root.getNodeName());
            List<y0.x_2> video = new ArrayList<>();
            // Takes every AdaptationSet in the document across all Periods, so a multi-period MPD
            // becomes one flat list, unlike the library, which keeps periods apart.
            NodeList all = root.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element set = (Element) all.item(i);
                // Only the first ContentProtection's default_KID in the whole document is kept,
                // whichever set it belongs to.
                if (keyId[0] == null && "ContentProtection".equals(local(set))) keyId[0] = attr(set, "default_KID");
                if (!"AdaptationSet".equals(local(set))) continue;
                List<y0.x_2> formats = new ArrayList<>();
                for (Node n = set.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if ("Representation".equals(local(n))) formats.add(format(set, (Element) n));
                }
                r1_2 group = new r1_2(formats.toArray(new y0.x_2[0]));
                if (group.type == 2) video.addAll(formats);
                else if (group.type != -1) groups.add(group);
            }
            // All video sets are merged into one group at index 0, while the library keeps sets
            // apart unless they are marked as switchable.
            if (!video.isEmpty()) groups.add(0, new r1_2(video.toArray(new y0.x_2[0])));
            String iso = root.getAttribute("mediaPresentationDuration").trim();
            Matcher m = ISO_DURATION.matcher(iso);
            if (iso.isEmpty() || !m.matches()) return y0.k_2.TIME_UNSET;
            double seconds = 0;
            for (int i = 0; i < ISO_SECONDS.length; i++) {
                if (m.group(i + 1) != null) seconds += Double.parseDouble(m.group(i + 1)) * ISO_SECONDS[i];
            }
            return Math.round(seconds * 1_000_000);
        } catch (Exception e) {
            throw new s0_2("Unparsable MPD", e);
        }
    }

    private static y0.x_2 format(Element set, Element rep) {
        String type = set.getAttribute("contentType"), container = get(set, rep, "mimeType", type.isEmpty() ? "" : type + "/");
        String fallback = container.startsWith("video/") ? "video/avc" : container.startsWith("audio/")
                ? "audio/mp4a-latm" : container.startsWith("text/") ? "text/vtt" : container;
        String[] rate = get(set, rep, "frameRate", "-1").split("/");
        return new y0.x_2(get(set, rep, "lang", null), get(set, rep, "label", null),
                Integer.parseInt(get(set, rep, "bandwidth", "-1")), mimeOf(get(set, rep, "codecs", null), fallback),
                Integer.parseInt(get(set, rep, "width", "-1")), Integer.parseInt(get(set, rep, "height", "-1")),
                Float.parseFloat(rate[0]) / (rate.length > 1 ? Float.parseFloat(rate[1]) : 1f));
    }

    /** The Representation's attribute, else the AdaptationSet's, else fallback. */
    private static String get(Element set, Element rep, String name, String fallback) {
        String value = rep.hasAttribute(name) ? rep.getAttribute(name) : set.getAttribute(name);
        return value.isEmpty() ? fallback : value.trim();
    }

    private static String local(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static String attr(Element element, String localName) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (localName.equals(local(attributes.item(i)))) return attributes.item(i).getNodeValue();
        }
        return null;
    }

    public static class Factory {
        private a0_2 drmProvider;

        /**
         * The data source factory is ignored, unlike the library, which loads the manifest and
         * segments through it.
         */
        public Factory(e1.g_2.a_2 dataSourceFactory) {}

        public Factory e(a0_2 drmSessionManagerProvider) {
            drmProvider = drmSessionManagerProvider;
            return this;
        }

        public DashMediaSource a(d0_2 mediaItem) {
            return new DashMediaSource(mediaItem, drmProvider);
        }
    }
}
