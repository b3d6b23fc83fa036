/*
 * Immutable error value; toString formats it for logs, so code 5120, message "Timeout" and status
 * -1 give "5120 Timeout (http -1)".
 */
package media;

/**
 * An error as the player's listeners get it. httpStatus is -1 when no HTTP answer was involved.
 */
public class ErrorDescription {
    public final int code;
    public final String message;
    public final int httpStatus;

    public ErrorDescription(int code, String message, int httpStatus) {
        this.code = code;
        this.message = message;
        this.httpStatus = httpStatus;
    }

    @Override
    public String toString() {
        return code + " " + message + " (http " + httpStatus + ")";
    }
}
