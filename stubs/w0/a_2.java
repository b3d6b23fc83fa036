// Stand-in for the media engine (no codecs): LocalBroadcastManager; no receivers, so a sent intent reaches nobody.
package w0;

import android.content.Context;
import android.content.Intent;

public class a_2 {
    private static a_2 instance;

    private a_2() {}

    public static synchronized a_2 b(Context context) {
        if (instance == null) instance = new a_2();
        return instance;
    }

    public boolean d(Intent intent) {
        // Always false; AndroidX returns true when some receiver matches the intent.
        return false;
    }
}
