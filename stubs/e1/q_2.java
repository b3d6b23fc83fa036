// Stand-in for the media engine (no codecs): HttpDataSource and its exceptions.
package e1;

import java.io.IOException;

public interface q_2 {
    /** A request that failed: k is its data spec. */
    class c_2 extends IOException {
        public final k_2 k;

        public c_2(String message, IOException cause, k_2 dataSpec) {
            super(message, cause);
            k = dataSpec;
        }
    }

    /** A response with a non-2xx status m. */
    class e_2 extends c_2 {
        public final int m;

        public e_2(int responseCode, k_2 dataSpec) {
            super("Response code: " + responseCode, null, dataSpec);
            m = responseCode;
        }
    }
}
