// Stand-in for the media engine (no codecs): MediaSourceEventListener (all methods default).
package w1;

import java.io.IOException;

public interface k0_2 {
    default void S(int windowIndex, c0_2.b_2 mediaPeriodId, u_2 loadEventInfo, x_2 mediaLoadData,
                   IOException error, boolean wasCanceled) {}
    default void W(int windowIndex, c0_2.b_2 mediaPeriodId, u_2 loadEventInfo, x_2 mediaLoadData) {}
    default void c0(int windowIndex, c0_2.b_2 mediaPeriodId, u_2 loadEventInfo, x_2 mediaLoadData) {}
    default void h0(int windowIndex, c0_2.b_2 mediaPeriodId, u_2 loadEventInfo, x_2 mediaLoadData) {}
}
