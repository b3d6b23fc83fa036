// Stand-in for the media engine (no codecs): Download (a its request).
package u1;

public class c_2 {
    public final w_2 a;

    public c_2(w_2 request) {
        a = request;
    }
}
