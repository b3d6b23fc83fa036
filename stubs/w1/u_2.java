// Stand-in for the media engine (no codecs): LoadEventInfo (b the data spec).
package w1;

public class u_2 {
    public final e1.k_2 b;

    public u_2(e1.k_2 dataSpec) {
        b = dataSpec;
    }
}
