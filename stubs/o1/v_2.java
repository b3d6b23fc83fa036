// Stand-in for the media engine (no codecs): DrmSessionEventListener (all default) and its EventDispatcher.
package o1;

import w1.c0_2;

public interface v_2 {
    default void O(int windowIndex, c0_2.b_2 mediaPeriodId, int state) {}
    default void P(int windowIndex, c0_2.b_2 mediaPeriodId, Exception error) {}
    default void T(int windowIndex, c0_2.b_2 mediaPeriodId) {}
    default void e0(int windowIndex, c0_2.b_2 mediaPeriodId) {}
    default void i0(int windowIndex, c0_2.b_2 mediaPeriodId) {}
    default void l0(int windowIndex, c0_2.b_2 mediaPeriodId) {}

    class a_2 {
    }
}
