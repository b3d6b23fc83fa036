/*
 * Captures the main Looper from a context. check() throws IllegalStateException whenever the
 * calling thread's Looper differs from it, including on threads with no Looper, where myLooper()
 * returns null.
 */
package threading;

import android.content.Context;
import android.os.Looper;

/**
 * The player is used from the main thread only.
 */
public class ThreadGuard {

    private final Looper mainLooper;

    private ThreadGuard(Looper mainLooper) {
        this.mainLooper = mainLooper;
    }

    public static ThreadGuard create(Context context) {
        return new ThreadGuard(context.getMainLooper());
    }

    public void check() {
        if (Looper.myLooper() != mainLooper) {
            throw new IllegalStateException("The player must be used from the main thread");
        }
    }
}
