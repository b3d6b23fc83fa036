/*
 * Writes each exception to the error log with its stack trace, prefixing the detail with "handled:
 * " when handled is true; a null detail logs as empty text.
 */
package reporting;

import android.content.Context;
import android.util.Log;

/**
 * Logs exceptions that playback survives.
 */
public class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance(Context context) {
        return INSTANCE;
    }

    public void report(Exception e, String detail, boolean handled) {
        Log.e("ErrorReporter", (handled ? "handled: " : "") + (detail == null ? "" : detail), e);
    }
}
