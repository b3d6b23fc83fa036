// Stand-in for the media engine (no codecs): Player, with its Listener (all methods default).
package y0;

public interface z0_2 {
    interface d_2 {
        default void E(a1.d_2 metadata) {}
        default void G() {}
        default void I(boolean playWhenReady, int reason) {}
        default void Y(w0_2 error) {}
        default void d0(y1_2 tracks) {}
        default void u(y0_2 params) {}
        default void w(boolean isLoading) {}
        default void x(b2_2 size) {}
        default void y(int state) {}
    }
}
