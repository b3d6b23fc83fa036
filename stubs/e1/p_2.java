// Stand-in for the media engine (no codecs): FileDataSource and its FileDataSourceException.
package e1;

public class p_2 {
    public static class c_2 extends java.io.IOException {
        public c_2(Throwable cause) {
            super(cause);
        }
    }
}
