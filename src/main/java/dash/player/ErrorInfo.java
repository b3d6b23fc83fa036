/*
 * Immutable record carried inside PlayerError; PlaybackReporter sends its statusCode with each
 * failure, and toString joins the four fields with single spaces, so a null endpoint or detail
 * prints as the word null.
 */
package dash.player;

/**
 * Where an error came from: its kind, the HTTP status (-1 when none), the endpoint and a detail
 * such as a stack trace or an error body.
 */
final class ErrorInfo {
    final String type;
    final int statusCode;
    final String endpoint;
    final String detail;

    ErrorInfo(String type, int statusCode, String endpoint, String detail) {
        this.type = type;
        this.statusCode = statusCode;
        this.endpoint = endpoint;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return type + " " + statusCode + " " + endpoint + " " + detail;
    }
}
