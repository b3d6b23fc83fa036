// Stand-in for the media engine (no codecs): DefaultDataSource and its Factory (a marker).
package e1;

import android.content.Context;

public class l_2 {
    public static class a_2 implements g_2.a_2 {
        /**
         * Both arguments are ignored; the real factory keeps them for the sources it makes.
         */
        public a_2(Context context, g_2.a_2 upstream) {}
    }
}
