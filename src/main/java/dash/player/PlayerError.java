/*
 * Immutable triple of code, message and ErrorInfo; PlaybackReporter reads info.statusCode, so info
 * must be set on any error that gets reported.
 */
package dash.player;

/**
 * An error inside the player, before it is handed to the listeners as an ErrorDescription.
 */
final class PlayerError {
    final int code;
    final String message;
    final ErrorInfo info;

    PlayerError(int code, String message, ErrorInfo info) {
        this.code = code;
        this.message = message;
        this.info = info;
    }
}
