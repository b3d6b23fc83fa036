/*
 * Thin wrappers over android.util.Log for info and warning lines, plus a start-up probe that loads
 * a class by name and turns its absence into an IllegalStateException that has no message.
 */
package logging;

import android.util.Log;

public final class Logger {

    private Logger() {}

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Throws when the media engine is not on the class path.
     */
    public static void checkExoPlayer() {
        try {
            Class.forName("i1.o_2");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException();
        }
    }
}
