/*
 * Immutable holder of a single token string.
 */
package auth;

/**
 * The viewer's authorisation for a license, as the backend gave it with the playback info.
 */
public class AuthInfo {
    public final String token;

    public AuthInfo(String token) {
        this.token = token;
    }
}
