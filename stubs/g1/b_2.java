// Stand-in for the media engine (no codecs): CronetDataSource and its Factory (a marker).
package g1;

import java.util.concurrent.Executor;

public class b_2 {
    public static class b_3 implements e1.g_2.a_2 {
        /**
         * The engine and executor are ignored; the real factory uses them for its requests.
         */
        public b_3(org.chromium.net.CronetEngine engine, Executor executor) {}
    }
}
