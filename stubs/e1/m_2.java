// Stand-in for the media engine (no codecs): DefaultHttpDataSource and its Factory (a marker).
package e1;

public class m_2 {
    public static class b_2 implements g_2.a_2 {
        /**
         * The user agent is dropped; the real factory sends it with each request.
         */
        public b_2 d(String userAgent) { return this; }
    }
}
