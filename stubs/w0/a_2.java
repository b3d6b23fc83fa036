// Stand-in for the media engine (no codecs): LocalBroadcastManager; no receivers, it keeps what it is given.
package w0;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {
    private static a_2 instance;
    private final List<Intent> sent = new CopyOnWriteArrayList<>();

    private a_2() {}

    public static synchronized a_2 b(Context context) {
        if (instance == null) instance = new a_2();
        return instance;
    }

    public boolean d(Intent intent) {
        sent.add(intent);
        return false;
    }

    /** The intents given to d(), oldest first. */
    public List<Intent> sent() {
        return sent;
    }
}
