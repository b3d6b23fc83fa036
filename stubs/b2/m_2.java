// Stand-in for the media engine (no codecs): LoadErrorHandlingPolicy and its LoadErrorInfo.
package b2;

import java.io.IOException;

public interface m_2 {
    /** Delay in ms before the next attempt, or -9223372036854775807L (C.TIME_UNSET) to stop. */
    long d(c_2 loadErrorInfo);

    /**
     * This stub holds only the exception and the count, unlike Media3's LoadErrorInfo, which also
     * carries the load event info and media load data.
     */
    class c_2 {
        public final IOException c;
        /** Number of failed attempts so far (1 after the first failure). */
        public final int d;

        public c_2(IOException exception, int errorCount) {
            c = exception;
            d = errorCount;
        }
    }
}
